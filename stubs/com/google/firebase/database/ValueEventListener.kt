// Stand-in for Firebase Realtime Database's listener and error types (Firebase isn't served
// here). The in-memory database calls listeners on the main thread.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/**
 * Why a read could not be answered; the in-memory database reports one when its seed data
 * could not be loaded (like a database that can't be reached).
 */
class DatabaseError(val code: Int, val message: String, val details: String = "") {
    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $message")

    override fun toString() = "DatabaseError: $message"

    companion object {
        const val UNAVAILABLE = -10

        @JvmStatic
        fun fromException(e: Throwable) = DatabaseError(UNAVAILABLE, e.message ?: e.toString(), e.toString())
    }
}
