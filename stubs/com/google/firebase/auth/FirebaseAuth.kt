// Stand-in for Firebase Authentication (the sign-in service is not here): there is no user
// until a sign-in completes (or a test signs one in).
package com.google.firebase.auth

class FirebaseUser(val uid: String)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signIn(uid: String) {
        currentUser = FirebaseUser(uid)
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
