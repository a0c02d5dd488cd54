// STAND-IN for Cloud Functions callables (not Google's SDK): the two functions the app calls run
// here, in this process, on the Auth and Firestore stand-ins. registrarseEnCopiloto writes the
// signed-in user's profile to copiloto_users/{uid}; requestCopilotoPasswordReset records the
// request in copiloto_password_resets. Any other name fails with NOT_FOUND.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.firestore
import java.util.UUID

val Firebase.functions: FirebaseFunctions get() = FirebaseFunctions.instance

/**
 * Only the message tells the error, as in "NOT_FOUND: …"; the real exception also exposes it
 * through its code property.
 */
class FirebaseFunctionsException(message: String) : FirebaseException(message)

/**
 * Carries no data, where the real result's getData() returns the function's reply.
 */
class HttpsCallableResult internal constructor()

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        internal val instance = FirebaseFunctions()
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    fun call(data: Any?): Task<HttpsCallableResult> = try {
        val args = data as? Map<*, *> ?: emptyMap<String, Any?>()
        when (name) {
            "registrarseEnCopiloto" -> registrarse(args)
            "requestCopilotoPasswordReset" -> pedirReset(args)
            else -> falla("NOT_FOUND: no function named $name")
        }
        Tasks.forResult(HttpsCallableResult())
    } catch (e: FirebaseFunctionsException) {
        Tasks.forException(e)
    }

    private fun registrarse(args: Map<*, *>) {
        val user = Firebase.auth.currentUser
            ?: falla("UNAUTHENTICATED: sign in first")
        if (args["alias"]?.toString().isNullOrBlank()) falla("INVALID_ARGUMENT: alias")
        val perfil = args.entries.associate { it.key.toString() to it.value } +
            mapOf("email" to user.email, "created_at" to FieldValue.serverTimestamp())
        Firebase.firestore.collection("copiloto_users").document(user.uid).set(perfil)
    }

    private fun pedirReset(args: Map<*, *>) {
        val email = args["email"]?.toString()?.trim().orEmpty()
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) {
            falla("INVALID_EMAIL: The email address is badly formatted.")
        }
        Firebase.firestore.collection("copiloto_password_resets").document(UUID.randomUUID().toString())
            .set(mapOf("email" to email, "requested_at_ms" to System.currentTimeMillis()))
    }

    private fun falla(message: String): Nothing = throw FirebaseFunctionsException(message)
}
