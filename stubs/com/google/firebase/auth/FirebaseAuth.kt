// Stand-in for Firebase Authentication (the sign-in service is not here): there is no user
// until a sign-in with a credential completes (the app's after a Google sign-in result, or a
// test's own). With no server to check a Google id token, the signed-in user's uid is the token
// itself; a credential without a token fails the sign-in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser(val uid: String)

/** What a completed sign-in gives; the app reads nothing from it. */
class AuthResult internal constructor()

class AuthCredential internal constructor(internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.idToken ?: return Tasks.forException(IllegalArgumentException("no id token"))
        currentUser = FirebaseUser(token)
        return Tasks.forResult(AuthResult())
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
