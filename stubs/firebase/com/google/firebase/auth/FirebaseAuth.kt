// STAND-IN for Firebase Auth (not Google's SDK): email/password accounts kept in memory for this
// process. It checks email format and passwords for real and fails with Firebase's error codes in
// the message. ID tokens carry custom claims; `copiloto_approved` is false until
// FirebaseStandIn.setApproved, and a cached token sees a change only after getIdToken(true).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import java.util.UUID

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.instance

open class FirebaseAuthException(message: String) : FirebaseException(message)

class GetTokenResult internal constructor(val claims: Map<String, Any>)

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseUser internal constructor(val uid: String, val email: String?, private var claimsEnToken: Map<String, Any>) {
    /**
     * Without forceRefresh the claims stay those read at sign-in for as long as this user object
     * lives; the real SDK also fetches a new token once the cached one expires.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        if (forceRefresh) claimsEnToken = FirebaseAuth.instance.claimsDe(uid)
        return Tasks.forResult(GetTokenResult(claimsEnToken))
    }
}

class FirebaseAuth private constructor() {
    private class Cuenta(val uid: String, val email: String, val password: String)

    private val cuentas = HashMap<String, Cuenta>()
    private val claims = HashMap<String, Map<String, Any>>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val clave = email.trim().lowercase()
        return when {
            !EMAIL.matches(clave) -> falla("INVALID_EMAIL", "The email address is badly formatted.")
            password.length < 6 -> falla("WEAK_PASSWORD", "The given password is invalid. Password should be at least 6 characters.")
            clave in cuentas -> falla("EMAIL_EXISTS", "The email address is already in use by another account.")
            else -> entra(Cuenta(UUID.randomUUID().toString().replace("-", "").take(28), email.trim(), password).also { cuentas[clave] = it })
        }
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val clave = email.trim().lowercase()
        val cuenta = cuentas[clave]
        return when {
            !EMAIL.matches(clave) -> falla("INVALID_EMAIL", "The email address is badly formatted.")
            cuenta == null -> falla("USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
            cuenta.password != password -> falla("WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
            else -> entra(cuenta)
        }
    }

    fun signOut() {
        currentUser = null
    }

    private fun entra(c: Cuenta): Task<AuthResult> {
        val user = FirebaseUser(c.uid, c.email, claimsDe(c.uid))
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    /**
     * Every failure is a plain FirebaseAuthException with the code only in its message, where the
     * real SDK throws subclasses such as FirebaseAuthWeakPasswordException and sets errorCode.
     */
    private fun falla(codigo: String, texto: String): Task<AuthResult> =
        Tasks.forException(FirebaseAuthException("$texto [ $codigo ]"))

    @Synchronized
    internal fun claimsDe(uid: String): Map<String, Any> =
        mapOf<String, Any>("copiloto_approved" to false) + (claims[uid] ?: emptyMap())

    @Synchronized
    internal fun setCustomClaims(uid: String, nuevos: Map<String, Any>) {
        claims[uid] = nuevos
    }

    @Synchronized
    internal fun reset() {
        cuentas.clear()
        claims.clear()
        currentUser = null
    }

    companion object {
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        internal val instance = FirebaseAuth()
    }
}
