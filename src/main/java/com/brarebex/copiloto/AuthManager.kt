/*
 * Wraps Firebase Auth, Firestore and callable Cloud Functions for the user's account. Sign-up
 * creates the email/password account, then calls the registration function. Approval is read later
 * from an ID-token claim, and profile existence from a Firestore document keyed by uid. Every
 * suspend method awaits its Firebase task, so a failed task reaches the caller as an exception.
 */
package com.brarebex.copiloto

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.google.firebase.firestore.firestore
import com.google.firebase.functions.functions
import kotlinx.coroutines.tasks.await

/**
 * Auth del usuario de Copiloto (perfil en `copiloto_users/{uid}`).
 *
 * Flujo:
 *   1. signUp crea la cuenta en Firebase Auth.
 *   2. Luego llama a la cloud function `registrarseEnCopiloto(alias, whatsapp)`.
 */
object AuthManager {

    private const val TAG = "Copiloto/Auth"

    fun auth() = Firebase.auth

    fun currentUid(): String? = auth().currentUser?.uid
    fun currentEmail(): String? = auth().currentUser?.email
    fun isLoggedIn(): Boolean = auth().currentUser != null

    /**
     * Verifica la aprobación usando el custom claim `copiloto_approved` del ID token.
     * `forceRefresh=true` lo re-lee del backend.
     */
    suspend fun isApproved(forceRefresh: Boolean = false): Boolean {
        val user = auth().currentUser ?: return false
        // Without forceRefresh the cached token may carry an outdated claim, such as approval
        // granted after the token was issued.
        val token = user.getIdToken(forceRefresh).await()
        // Claim values are untyped, so only a Boolean true passes; a missing claim or the string
        // "true" yields false.
        return token.claims["copiloto_approved"] == true
    }

    // ¿El uid tiene perfil en Copiloto?
    suspend fun tieneCopilotoProfile(): Boolean {
        val uid = currentUid() ?: return false
        // Only the document's existence decides; none of its fields are read.
        return Firebase.firestore.collection("copiloto_users").document(uid).get().await().exists()
    }

    // ────────────────────────────────────────────────────────────────
    // AUTH FIREBASE
    // ────────────────────────────────────────────────────────────────

    suspend fun signIn(email: String, password: String) {
        auth().signInWithEmailAndPassword(email.trim(), password).await()
    }

    suspend fun signUp(ctx: Context, email: String, password: String, alias: String, whatsapp: String) {
        auth().createUserWithEmailAndPassword(email.trim(), password).await()
        // Runs only if account creation succeeded, since await throws on failure; the new account
        // is already signed in when the callable is invoked.
        registrarseEnCopiloto(ctx, alias, whatsapp)
    }

    // ────────────────────────────────────────────────────────────────
    // CLOUD FUNCTION: registrarseEnCopiloto
    // ────────────────────────────────────────────────────────────────

    suspend fun registrarseEnCopiloto(ctx: Context, alias: String, whatsapp: String) {
        val data = mapOf(
            "alias" to alias.trim(),
            "whatsapp" to whatsapp.trim(),
            "app_version" to BuildConfig.VERSION_NAME,
            "device_model" to "${Build.MANUFACTURER} ${Build.MODEL}"
        )
        Firebase.functions
            .getHttpsCallable("registrarseEnCopiloto")
            .call(data)
            .await()
        Log.i(TAG, "registrarseEnCopiloto OK")
    }

    // ────────────────────────────────────────────────────────────────
    // RECUPERAR CONTRASEÑA (vía Cloud Function)
    // ────────────────────────────────────────────────────────────────

    suspend fun sendPasswordReset(email: String) {
        Firebase.functions
            .getHttpsCallable("requestCopilotoPasswordReset")
            .call(mapOf("email" to email.trim().lowercase()))
            .await()
    }

    fun signOut() {
        auth().signOut()
    }
}
