// Stand-in for Firebase Realtime Database (Firebase isn't served here): one in-memory JSON-like
// tree shared by the whole process, with Firebase's read/write/push/listener semantics.
//
// Seed data: at first use the tree is filled from the class-path file
// `firebase-database-seed.json` (kept as stubs/firebase-database-seed.json). Its top-level JSON
// object is the root of the tree; JSON arrays become children keyed "0", "1", ... (as Firebase
// stores lists); null values and empty objects/arrays make no node. The app reads:
//   quiz/questions        levels in order (an array, or an object keyed "0", "1", ...);
//                         each level is an array of questions, each question an object
//                         {"question": "...", "correctAnswer": "...",
//                          "answerOne": "...", "answerTwo": "...", "answerThree": "..."}
//   quiz/progresses/<uid> written by the app (lastPlayedLevel, unlockedLevels, ...)
//   data/<uid>            written by the app (profile values and days/<pushKey> weights)
// Example: {"quiz": {"questions": [[{"question": "Q?", "correctAnswer": "A", "answerOne": "B",
//           "answerTwo": "C", "answerThree": "D"}]]}}
// If the file is missing or malformed, every read is answered with onCancelled(DatabaseError).
package com.google.firebase.database

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.util.TreeMap

class FirebaseDatabase private constructor() {

    fun getReference(): DatabaseReference = DatabaseReference(emptyList())

    fun getReference(path: String): DatabaseReference = DatabaseReference(emptyList()).child(path)

    companion object {
        private const val SEED_RESOURCE = "/firebase-database-seed.json"
        private val instance = FirebaseDatabase()

        internal val lock = Any()
        private var root: TreeMap<String, Any>? = null
        private var loadError: DatabaseError? = null

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        /** Drops everything written; the next use seeds the tree again from the data file. */
        @JvmStatic
        fun resetForTest() = synchronized(lock) {
            root = null
            loadError = null
        }

        private fun tree(): TreeMap<String, Any> {
            root?.let { return it }
            val tree = newNode()
            try {
                val text = FirebaseDatabase::class.java.getResourceAsStream(SEED_RESOURCE)
                    ?.bufferedReader()?.use { it.readText() }
                    ?: throw DatabaseException("seed file $SEED_RESOURCE not found on the class path")
                val json = JSONTokener(text).nextValue() as? JSONObject
                    ?: throw DatabaseException("seed file $SEED_RESOURCE is not a JSON object")
                (fromJson(json) as? Map<*, *>)?.forEach { (k, v) -> tree[k as String] = v!! }
                loadError = null
            } catch (e: Exception) {
                loadError = DatabaseError.fromException(e)
            }
            root = tree
            return tree
        }

        private fun fromJson(value: Any?): Any? = when (value) {
            null, JSONObject.NULL -> null
            is JSONObject -> newNode().also { node ->
                value.keys().forEach { key -> fromJson(value.opt(key))?.let { node[key] = it } }
            }.takeIf { it.isNotEmpty() }
            is JSONArray -> newNode().also { node ->
                for (i in 0 until value.length()) fromJson(value.opt(i))?.let { node[i.toString()] = it }
            }.takeIf { it.isNotEmpty() }
            else -> ValueMapper.normalizeLeaf(value)
        }

        internal fun newNode() = TreeMap<String, Any>(KeyOrder)

        /** A deep copy of the value at [path] (null when no node is there), or the load error. */
        internal fun read(path: List<String>): Pair<Any?, DatabaseError?> = synchronized(lock) {
            var node: Any? = tree()
            loadError?.let { return null to it }
            for (segment in path) node = (node as? Map<*, *>)?.get(segment)
            ValueMapper.deepCopy(node) to null
        }

        /** Replaces the value at [path]; null removes it, and parents left empty vanish. */
        internal fun write(path: List<String>, value: Any?) = synchronized(lock) {
            val tree = tree()
            if (path.isEmpty()) {
                tree.clear()
                (value as? Map<*, *>)?.forEach { (k, v) -> tree[k as String] = v!! }
                return@synchronized
            }
            val parents = ArrayList<TreeMap<String, Any>>()
            var node = tree
            for (segment in path.dropLast(1)) {
                parents.add(node)
                @Suppress("UNCHECKED_CAST")
                val next = node[segment] as? TreeMap<String, Any> ?: newNode().also { node[segment] = it }
                node = next
            }
            if (value == null) node.remove(path.last()) else node[path.last()] = value
            // Firebase keeps no empty nodes: prune from the deepest parent upwards.
            for (i in path.size - 2 downTo 0) {
                val child = parents[i][path[i]] as? Map<*, *> ?: break
                if (child.isEmpty()) parents[i].remove(path[i]) else break
            }
        }
    }

    /** Firebase's child order: keys that are 32-bit integers first, by value; then the rest by text. */
    internal object KeyOrder : Comparator<String> {
        override fun compare(a: String, b: String): Int {
            val ia = a.toIntOrNull()
            val ib = b.toIntOrNull()
            return when {
                ia != null && ib != null -> ia.compareTo(ib)
                ia != null -> -1
                ib != null -> 1
                else -> a.compareTo(b)
            }
        }
    }
}
