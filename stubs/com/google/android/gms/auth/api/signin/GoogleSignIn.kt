// Stand-in for Google Sign-In (play-services-auth is not served and the sign-in service is not
// rebuilt). The sign-in intent names the Google sign-in action, which nothing here answers; a
// result Intent that carries an id token in EXTRA_ID_TOKEN (as a test delivers it) is read back
// as the signed-in account, and any other result as a failed (cancelled) sign-in.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInOptions private constructor(val idToken: String?, val email: Boolean) {
    class Builder(private val base: GoogleSignInOptions) {
        private var idToken: String? = base.idToken
        private var email = base.email

        fun requestIdToken(serverClientId: String) = apply { idToken = serverClientId }
        fun requestEmail() = apply { email = true }
        fun build() = GoogleSignInOptions(idToken, email)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}

class GoogleSignInAccount(val idToken: String?)

class GoogleSignInClient internal constructor(val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    fun signOut() {
    }
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_ID_TOKEN = "idToken"

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(options)

    /** The account of a sign-in result, or a failed Task when the sign-in gave none (cancelled). */
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        data?.getStringExtra(EXTRA_ID_TOKEN)?.let { Tasks.forResult(GoogleSignInAccount(it)) }
            ?: Tasks.forException(Exception("sign-in cancelled"))
}
