/*
 * Runs sign-in and sign-up on one screen: a tab flips the modoRegistro flag, which decides both
 * the fields shown and the path onSubmit takes. Input is checked locally, then the AuthManager
 * calls run on the IO dispatcher while the spinner is on. A login whose account lacks a Copiloto
 * profile goes to a dialog that collects alias and WhatsApp. Otherwise the approval check picks
 * MainActivity or WaitingApprovalActivity, and mensajeAmigable turns any failure into a one-line
 * message.
 */
package com.brarebex.copiloto

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityLoginBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pantalla de auth de Copiloto. Dos tabs:
 *  - Iniciar sesión: email + password.
 *  - Registrarme: alias + WhatsApp + email + password.
 *
 * Después del auth, checkeamos si el user está aprobado:
 *   - approved → MainActivity
 *   - si no → WaitingApprovalActivity
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Set in onCreate and read by every other method, so none of them may run before onCreate has
     * inflated the layout.
     */
    private lateinit var b: ActivityLoginBinding
    /**
     * Set only by the tab listener and read by onSubmit and its validation rules.
     */
    private var modoRegistro = false  // false = login, true = registro

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.tabsAuth.addOnTabSelectedListener(object : com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab?) {
                // Position 1 is the register tab; a null tab or any other position means login
                // mode.
                modoRegistro = tab?.position == 1
                b.tilAlias.visibility = if (modoRegistro) View.VISIBLE else View.GONE
                b.tilWhatsapp.visibility = if (modoRegistro) View.VISIBLE else View.GONE
                b.btnSubmit.text = if (modoRegistro) "Registrarme" else "Entrar"
                // Clears any message left by the other mode so it doesn't carry over after
                // switching tabs.
                b.txtError.text = ""
            }
            override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {}
            override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {}
        })

        b.btnSubmit.setOnClickListener { onSubmit() }
        b.txtForgot.setOnClickListener { onForgotPassword() }
    }

    private fun onSubmit() {
        val email = b.edtEmail.text?.toString()?.trim().orEmpty()
        // The password is kept exactly as typed, with no trim, so leading or trailing spaces are
        // part of it.
        val password = b.edtPassword.text?.toString().orEmpty()
        val alias = b.edtAlias.text?.toString()?.trim().orEmpty()
        val whatsapp = b.edtWhatsapp.text?.toString()?.trim().orEmpty()

        b.txtError.text = ""

        // Validación rápida
        if (email.isEmpty() || password.isEmpty()) {
            b.txtError.text = "Email y contraseña son obligatorios"
            return
        }
        // The checks run in order and stop at the first failure, so a sign-up with an empty alias
        // and a bad WhatsApp shows only the alias message.
        if (modoRegistro && alias.isEmpty()) {
            b.txtError.text = "Alias es obligatorio para registrarte"
            return
        }
        // WhatsApp obligatorio SOLO en registro.
        if (modoRegistro && !whatsappEsValido(whatsapp)) {
            b.txtError.text = "Pon tu WhatsApp con código de país (ej. +58 412 1234567)"
            return
        }
        // The length minimum applies only to sign-up; login sends any non-empty password to the
        // server.
        if (modoRegistro && password.length < 6) {
            b.txtError.text = "La contraseña debe tener al menos 6 caracteres"
            return
        }

        setLoading(true)
        // Launched on Main so the error text and navigation after each withContext run on the UI
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.IO) {
                    if (modoRegistro) {
                        AuthManager.signUp(applicationContext, email, password, alias, whatsapp)
                    } else {
                        AuthManager.signIn(email, password)
                        // History sync shares the IO block with signIn, so if it throws, the user
                        // sees an error even though sign-in already succeeded.
                        TripHistorySync.pullYMezclar(applicationContext)
                    }
                }
                // Si el user existe pero NO tiene copilotoProfile, pedimos
                // alias y WhatsApp para completar el registro.
                if (!modoRegistro) {
                    // Only logins check for a profile; sign-up goes straight to the approval
                    // check.
                    val tieneProfile = withContext(Dispatchers.IO) { AuthManager.tieneCopilotoProfile() }
                    if (!tieneProfile) {
                        // The spinner is hidden before the dialog opens; the finally block hides
                        // it again, which has no further effect.
                        setLoading(false)
                        pedirAliasYContinuar()
                        return@launch
                    }
                }

                // Check de rol
                val approved = withContext(Dispatchers.IO) {
                    // The answer picks the destination: true opens MainActivity, false opens
                    // WaitingApprovalActivity.
                    AuthManager.isApproved(forceRefresh = true)
                }
                if (approved) {
                    goToMain()
                } else {
                    goToWaitingApproval()
                }
            } catch (e: Exception) {
                // Catches a failure from any step above (auth, sync, profile check or approval)
                // and shows it on the login form.
                b.txtError.text = mensajeAmigable(e)
            } finally {
                // Runs on every exit: after navigation, after the early return to the dialog, and
                // after errors.
                setLoading(false)
            }
        }
    }

    /**
     * Diálogo que aparece cuando la cuenta existe pero no tiene perfil de
     * Copiloto. Pedimos alias y WhatsApp y registramos al user en Copiloto.
     */
    private fun pedirAliasYContinuar() {
        val inputAlias = android.widget.EditText(this).apply {
            hint = "Alias (ej. Adolfo, Juan…)"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
        }
        val inputWhatsapp = android.widget.EditText(this).apply {
            hint = "WhatsApp (ej. +58 412 1234567)"
            inputType = android.text.InputType.TYPE_CLASS_PHONE
        }
        val contenedor = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // Converts dp to pixels: at density 2.0 this gives 32 px on each side, 16 px on top
            // and 0 at the bottom.
            setPadding((16 * resources.displayMetrics.density).toInt(), (8 * resources.displayMetrics.density).toInt(), (16 * resources.displayMetrics.density).toInt(), 0)
            addView(inputAlias)
            addView(inputWhatsapp)
        }
        AlertDialog.Builder(this)
            .setTitle("Bienvenido al beta")
            .setMessage("Tu cuenta ya existía en el sistema. Para el beta de Copiloto necesitamos un alias y tu WhatsApp para identificarte y contactarte.\n\nDespués de guardar, el admin recibe una notificación y aprueba tu acceso.")
            .setView(contenedor)
            .setCancelable(false)
            .setPositiveButton("Continuar") { _, _ ->
                val alias = inputAlias.text.toString().trim()
                val whatsapp = inputWhatsapp.text.toString().trim()
                // The positive button has already closed the dialog, so the message appears on the
                // login screen and the dialog only comes back after another login.
                if (alias.isEmpty()) {
                    b.txtError.text = "Alias requerido"
                    return@setPositiveButton
                }
                if (!whatsappEsValido(whatsapp)) {
                    b.txtError.text = "Pon tu WhatsApp con código de país (ej. +58 412 1234567)"
                    return@setPositiveButton
                }
                setLoading(true)
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        withContext(Dispatchers.IO) {
                            AuthManager.registrarseEnCopiloto(applicationContext, alias, whatsapp)
                        }
                        goToWaitingApproval()
                    } catch (e: Exception) {
                        b.txtError.text = mensajeAmigable(e)
                        // Loading is reset only here, because on success the activity finishes and
                        // is replaced.
                        setLoading(false)
                    }
                }
            }
            .show()
    }

    /**
     * Acepta teléfonos internacionales: cuenta los dígitos y exige
     * entre 7 y 15.
     */
    private fun whatsappEsValido(raw: String): Boolean {
        // Only digits count, so '+', spaces and dashes are ignored; "+58 412 1234567" has 12
        // digits and passes, while "12345" has 5 and fails.
        val digitos = raw.count { it.isDigit() }
        return digitos in 7..15
    }

    private fun onForgotPassword() {
        val email = b.edtEmail.text?.toString()?.trim().orEmpty()
        // A reset needs the address typed in the main email field; no other input is asked for.
        if (email.isEmpty()) {
            b.txtError.text = "Escribe tu email arriba primero"
            return
        }
        setLoading(true)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Only a call that returns without throwing shows the confirmation toast; any
                // exception is shown as an error instead.
                withContext(Dispatchers.IO) { AuthManager.sendPasswordReset(email) }
                Toast.makeText(
                    this@LoginActivity,
                    "Te enviamos un correo de Copiloto con el enlace para crear tu nueva contraseña. Revisa tu bandeja (y spam).",
                    Toast.LENGTH_LONG,
                ).show()
            } catch (e: Exception) {
                b.txtError.text = mensajeAmigable(e)
            } finally {
                setLoading(false)
            }
        }
    }

    private fun setLoading(on: Boolean) {
        b.progress.visibility = if (on) View.VISIBLE else View.GONE
        // Only the submit button is disabled; the forgot-password link stays clickable while a
        // request is running.
        b.btnSubmit.isEnabled = !on
    }

    private fun goToMain() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // Clears the task so the back button cannot return to the login screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    private fun goToWaitingApproval() {
        val intent = Intent(this, WaitingApprovalActivity::class.java).apply {
            // Same task reset as goToMain, so going back from the waiting screen leaves the app
            // instead of showing login again.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    /**
     * Convierte el error de auth en algo que el user entienda en una
     * sola línea.
     */
    private fun mensajeAmigable(e: Exception): String {
        // A null message becomes empty, matches no branch, and ends up as the bare "Error: " text.
        val raw = e.message ?: ""
        // Branches are tested top to bottom, and each is a case-insensitive substring match, so
        // the first match wins; for example "auth/invalid-credential" maps to the
        // wrong-credentials message.
        return when {
            raw.contains("INVALID_EMAIL", ignoreCase = true) ||
            raw.contains("badly formatted", ignoreCase = true) ->
                "Email inválido"
            raw.contains("WRONG_PASSWORD", ignoreCase = true) ||
            raw.contains("invalid-credential", ignoreCase = true) ||
            raw.contains("INVALID_LOGIN", ignoreCase = true) ->
                "Email o contraseña incorrectos"
            raw.contains("USER_NOT_FOUND", ignoreCase = true) ->
                "No hay cuenta con ese email"
            raw.contains("EMAIL_EXISTS", ignoreCase = true) ||
            raw.contains("already in use", ignoreCase = true) ->
                "Ya hay una cuenta con ese email — usá Iniciar sesión"
            raw.contains("WEAK_PASSWORD", ignoreCase = true) ->
                "Contraseña muy débil (mínimo 6 caracteres)"
            // Any message that contains "network" in any case gets the offline text.
            raw.contains("NETWORK", ignoreCase = true) ->
                "Sin conexión. Verifica tu internet."
            raw.contains("TOO_MANY", ignoreCase = true) ->
                "Demasiados intentos. Espera unos minutos."
            else -> "Error: ${raw.take(120)}"
        }
    }
}
