/*
 * Decides which screen follows the splash and opens it. onCreate starts a main-thread coroutine
 * that runs decidirDestino on the IO dispatcher. decidirDestino sends users who are not logged in
 * to login, and everyone else to the main or waiting-approval screen based on
 * AuthManager.isApproved. The chosen activity then starts in a fresh task and the splash finishes.
 */
package com.brarebex.copiloto

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CoroutineScope(Dispatchers.Main).launch {
            // The result is the Class of the next activity; the AuthManager checks run on IO so
            // they never block the UI thread.
            val siguiente = withContext(Dispatchers.IO) { decidirDestino() }
            startActivity(
                Intent(this@SplashActivity, siguiente).apply {
                    // Combined with NEW_TASK, CLEAR_TASK removes the existing task's activities,
                    // so Back cannot return to the splash.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            )
            finish()
        }
    }

    /** Si la comprobación forzada de aprobación falla, se repite sin forzar. */
    suspend fun decidirDestino(): Class<*> {
        if (!AuthManager.isLoggedIn()) return LoginActivity::class.java

        return try {
            if (AuthManager.isApproved(true)) {
                MainActivity::class.java
            } else {
                WaitingApprovalActivity::class.java
            }
        } catch (_: Exception) {
            // This fallback is reached only when the first check threw; an exception here is not
            // caught in this method.
            if (AuthManager.isApproved(false)) MainActivity::class.java else WaitingApprovalActivity::class.java
        }
    }
}
