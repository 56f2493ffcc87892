// Stand-in for Firebase Realtime Database's DatabaseReference (Firebase isn't served here): a
// path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.security.SecureRandom

class DatabaseReference internal constructor(internal val path: List<String>) {

    /** The last path segment; null for the root. */
    val key: String? get() = path.lastOrNull()

    /** [pathString] may hold several segments separated by '/'. */
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(path + pathString.split('/').filter { it.isNotEmpty() })

    /** A child under a new unique key; keys made later sort after earlier ones. */
    fun push(): DatabaseReference = child(PushIds.next())

    /**
     * Writes [value] here, replacing what was there: beans by their public getters (minus
     * @Exclude), lists as children "0", "1", ...; null removes the node.
     */
    fun setValue(value: Any?) {
        FirebaseDatabase.write(path, ValueMapper.serialize(value))
    }

    fun removeValue() = setValue(null)

    /** Reads the current value once and hands it to [listener] on the main thread. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            val (value, error) = FirebaseDatabase.read(path)
            if (error != null) listener.onCancelled(error)
            else listener.onDataChange(DataSnapshot(this, value))
        }
    }

    override fun equals(other: Any?) = other is DatabaseReference && other.path == path

    override fun hashCode() = path.hashCode()

    override fun toString() = "/" + path.joinToString("/")

    /**
     * Firebase's push-key shape: 8 characters of the time in milliseconds, then 12 random ones,
     * from an alphabet in ASCII order; within one millisecond the random part counts up, so keys
     * stay unique and ordered.
     */
    private object PushIds {
        private const val CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
        private val random = SecureRandom()
        private var lastTime = 0L
        private val lastRandom = IntArray(12)

        @Synchronized
        fun next(): String {
            var now = System.currentTimeMillis()
            val sameTime = now == lastTime
            lastTime = now
            val timeChars = CharArray(8)
            for (i in 7 downTo 0) {
                timeChars[i] = CHARS[(now % 64).toInt()]
                now /= 64
            }
            if (!sameTime) {
                for (i in 0 until 12) lastRandom[i] = random.nextInt(64)
            } else {
                var i = 11
                while (i >= 0 && lastRandom[i] == 63) {
                    lastRandom[i] = 0
                    i--
                }
                if (i >= 0) lastRandom[i]++
            }
            return String(timeChars) + lastRandom.joinToString("") { CHARS[it].toString() }
        }
    }
}
