/*
 * Shows the signed-in user while the account waits for approval, and offers three ways out. The
 * driver can re-check approval, sign out to the login screen, or go on to MainActivity without
 * approval. The check calls AuthManager.isApproved with a forced refresh on the IO dispatcher. It
 * then either opens MainActivity or explains the outcome in txtMessage.
 */
package com.brarebex.copiloto

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityWaitingApprovalBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Cuenta creada pero sin aprobar. El admin pone el claim `copiloto_approved`;
 * "Verificar" lo re-lee forzando el token. Mientras tanto se puede usar la app en local.
 */
class WaitingApprovalActivity : AppCompatActivity() {

    private lateinit var b: ActivityWaitingApprovalBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityWaitingApprovalBinding.inflate(layoutInflater)
        setContentView(b.root)

        // Falls back from email to uid, and to a fixed label when neither exists.
        b.txtUsuario.text = AuthManager.currentEmail() ?: AuthManager.currentUid() ?: "Sin sesión"
        b.btnVerificar.setOnClickListener { verificar() }
        b.btnLogout.setOnClickListener {
            AuthManager.signOut()
            abrir(LoginActivity::class.java)
        }
        b.btnUsarLocal.setOnClickListener { abrir(MainActivity::class.java) }
    }

    private fun verificar() {
        setLoading(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The call runs on IO. The result comes back on Main, where the views can be
                // updated.
                val approved = withContext(Dispatchers.IO) { AuthManager.isApproved(forceRefresh = true) }
                Log.i(TAG, "verificar: approved=$approved")
                if (approved) {
                    abrir(MainActivity::class.java)
                } else {
                    b.txtMessage.text = "Tu cuenta aún no está aprobada. Te avisamos por WhatsApp cuando el admin la apruebe."
                }
            } catch (e: Exception) {
                // The fixed fallback text covers an exception that carries no message.
                b.txtMessage.text = "No se pudo verificar: ${e.message ?: "sin conexión"}"
            } finally {
                // This runs on every path, so the button is enabled again after a failure or a
                // negative answer.
                setLoading(false)
            }
        }
    }

    private fun setLoading(on: Boolean) {
        b.progress.visibility = if (on) View.VISIBLE else View.GONE
        // Disabling the button keeps a second check from starting while one is still running.
        b.btnVerificar.isEnabled = !on
    }

    private fun abrir(destino: Class<*>) {
        startActivity(Intent(this, destino).apply {
            // Clearing the task means Back from the destination cannot return to this screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }

    companion object {
        private const val TAG = "Copiloto/Espera"
    }
}
