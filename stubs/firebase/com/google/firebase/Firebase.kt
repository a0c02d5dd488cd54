// STAND-IN for Firebase (not Google's SDK): the entry object the app's `Firebase.auth`,
// `Firebase.firestore` and `Firebase.functions` hang from, plus the test hooks. Everything lives
// in memory in this process; nothing goes over the network.
package com.google.firebase

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

object Firebase

open class FirebaseException(message: String) : Exception(message)

/** Hooks for tests only: the app never calls them. */
object FirebaseStandIn {
    /** Clears accounts, session, claims and every document. */
    fun reset() {
        FirebaseAuth.instance.reset()
        FirebaseFirestore.instance.reset()
    }

    /** What an admin does on the backend: sets the `copiloto_approved` claim of [uid]. */
    fun setApproved(uid: String, aprobado: Boolean) {
        FirebaseAuth.instance.setCustomClaims(uid, mapOf("copiloto_approved" to aprobado))
    }
}
