/*
 * Drives the sign-in flow end to end under Robolectric. It covers which screen SplashActivity
 * opens for each session and approval state, LoginActivity's field checks and translated auth
 * errors, and registration with the profile it stores. It also covers the dialog for an account
 * with no profile, the password-reset request, and the buttons of WaitingApprovalActivity. Each
 * test opens real activities, types into views and clicks, then waits through esperar or destino
 * for coroutine work to reach the main looper. FirebaseStandIn.reset runs before and after every
 * test, so accounts and sessions do not carry across tests.
 */
package com.brarebex.copiloto

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Firebase
import com.google.firebase.FirebaseStandIn
import com.google.firebase.auth.auth
import com.google.firebase.firestore.firestore
import com.google.firebase.functions.functions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Arranque, login, registro, perfil faltante, recuperar contraseña, espera de aprobación. */
@RunWith(RobolectricTestRunner::class)
class AccesoTest {

    @Before
    fun limpiar() = FirebaseStandIn.reset()

    @After
    fun deshacer() = FirebaseStandIn.reset()

    @Test
    fun splashEnviaSegunSesionYAprobacion() {
        assertEquals(LoginActivity::class.java.name, destino(abrir(SplashActivity::class.java)))
        // sesion = true keeps the new account signed in, so the second and third launches find a
        // session.
        val uid = crearCuenta("ana@copiloto.app", sesion = true)
        assertEquals(WaitingApprovalActivity::class.java.name, destino(abrir(SplashActivity::class.java)))
        FirebaseStandIn.setApproved(uid, true)
        assertEquals(MainActivity::class.java.name, destino(abrir(SplashActivity::class.java)))
    }

    @Test
    fun loginValidaCamposYTraduceErroresDeAuth() {
        FirebaseStandIn.setApproved(crearCuenta("ana@copiloto.app"), true)
        val a = abrir(LoginActivity::class.java)
        // With both fields empty, the message is checked at once, with no wait.
        a.enviar()
        assertEquals("Email y contraseña son obligatorios", a.texto(R.id.txtError))
        for ((email, clave, msg) in listOf(
            Triple("ana@copiloto", CLAVE, "Email inválido"),
            Triple("nadie@copiloto.app", CLAVE, "No hay cuenta con ese email"),
            Triple("ana@copiloto.app", "otra-clave", "Email o contraseña incorrectos"),
        )) {
            a.llenar(R.id.edtEmail to email, R.id.edtPassword to clave).enviar()
            esperar { a.texto(R.id.txtError).isNotEmpty() }
            assertEquals(msg, a.texto(R.id.txtError))
        }
        // Only the password changes here; the email field still holds the registered address from
        // the last case.
        a.llenar(R.id.edtPassword to CLAVE).enviar()
        assertEquals(MainActivity::class.java.name, destino(a))
    }

    @Test
    fun registroRevisaCamposCreaCuentaYPerfil() {
        val a = abrir(LoginActivity::class.java)
        // Tab 1 turns the same form into registration, which uses the edtAlias and edtWhatsapp
        // fields.
        a.findViewById<TabLayout>(R.id.tabsAuth).getTabAt(1)!!.select()
        // Each step fixes one problem and keeps the other fields, so the errors appear one at a
        // time: missing alias, then incomplete number, then short password.
        a.llenar(R.id.edtEmail to "luis@copiloto.app", R.id.edtPassword to CLAVE).enviar()
        assertEquals("Alias es obligatorio para registrarte", a.texto(R.id.txtError))
        a.llenar(R.id.edtAlias to "Luis", R.id.edtWhatsapp to "+58 412").enviar()
        assertEquals("Pon tu WhatsApp con código de país (ej. +58 412 1234567)", a.texto(R.id.txtError))
        a.llenar(R.id.edtWhatsapp to "+58 412 1234567", R.id.edtPassword to "12345").enviar()
        assertEquals("La contraseña debe tener al menos 6 caracteres", a.texto(R.id.txtError))
        a.llenar(R.id.edtPassword to CLAVE).enviar()
        assertEquals(WaitingApprovalActivity::class.java.name, destino(a))
        // The new account stays signed in, so its uid finds the stored profile document.
        val perfil = perfil(Firebase.auth.currentUser!!.uid)
        assertEquals("Luis", perfil.getString("alias"))
        assertEquals("+58 412 1234567", perfil.getString("whatsapp"))
    }

    @Test
    fun cuentaSinPerfilPideAliasYWhatsapp() {
        // perfil = false skips the registration function, so the account exists without a profile
        // document.
        val uid = crearCuenta("eva@copiloto.app", perfil = false)
        val a = abrir(LoginActivity::class.java)
        a.llenar(R.id.edtEmail to "eva@copiloto.app", R.id.edtPassword to CLAVE).enviar()
        esperar { ShadowDialog.getLatestDialog() != null }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Takes the dialog's EditTexts in view-tree order, treating the first as the alias and the
        // second as the number.
        val (alias, whatsapp) = editables(d.window!!.decorView)
        alias.setText("Eva")
        whatsapp.setText("+58 414 7654321")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(WaitingApprovalActivity::class.java.name, destino(a))
        assertEquals("Eva", perfil(uid).getString("alias"))
    }

    @Test
    fun olvideContrasenaPideEmailYRegistraElPedido() {
        val a = abrir(LoginActivity::class.java)
        a.findViewById<View>(R.id.txtForgot).performClick()
        assertEquals("Escribe tu email arriba primero", a.texto(R.id.txtError))
        // The email is typed in mixed case; the stored request is expected in lower case.
        a.llenar(R.id.edtEmail to "Ana@Copiloto.app").findViewById<View>(R.id.txtForgot).performClick()
        esperar { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Te enviamos un correo"))
        // The request is read back from copiloto_password_resets, and exactly one document is
        // expected.
        val pedidos = Firebase.firestore.collection("copiloto_password_resets").get().result.documents
        assertEquals(listOf("ana@copiloto.app"), pedidos.map { it.getString("email") })
    }

    @Test
    fun esperaMuestraUsuarioVerificaYSaleOUsaLocal() {
        val uid = crearCuenta("teo@copiloto.app", sesion = true)
        val a = abrir(WaitingApprovalActivity::class.java)
        assertEquals("teo@copiloto.app", a.texto(R.id.txtUsuario))
        a.findViewById<View>(R.id.btnVerificar).performClick()
        esperar { a.texto(R.id.txtMessage).startsWith("Tu cuenta aún no está aprobada") }
        // peekNextStartedActivity does not consume the intent, and null shows that the negative
        // check opened nothing.
        assertNull(shadowOf(a).peekNextStartedActivity())
        FirebaseStandIn.setApproved(uid, true)
        a.findViewById<View>(R.id.btnVerificar).performClick()
        assertEquals(MainActivity::class.java.name, destino(a))

        // Fresh activities are needed because each navigating button finishes its own activity.
        val local = abrir(WaitingApprovalActivity::class.java)
        local.findViewById<View>(R.id.btnUsarLocal).performClick()
        assertEquals(MainActivity::class.java.name, destino(local))
        val salir = abrir(WaitingApprovalActivity::class.java)
        salir.findViewById<View>(R.id.btnLogout).performClick()
        assertEquals(LoginActivity::class.java.name, destino(salir))
        assertNull(Firebase.auth.currentUser)
    }

    private fun crearCuenta(email: String, perfil: Boolean = true, sesion: Boolean = false): String {
        // Creating the account also signs it in, which the callable below and the optional
        // sign-out both depend on.
        val uid = Firebase.auth.createUserWithEmailAndPassword(email, CLAVE).result.user!!.uid
        if (perfil) {
            // Calls the registration function with a fixed alias and number, creating the profile
            // document that perfil reads.
            Firebase.functions.getHttpsCallable("registrarseEnCopiloto")
                .call(mapOf("alias" to "Ana", "whatsapp" to "+58 412 1234567")).result
        }
        if (!sesion) Firebase.auth.signOut()
        return uid
    }

    private fun perfil(uid: String) =
        Firebase.firestore.collection("copiloto_users").document(uid).get().result

    /**
     * setup() takes the activity through create, start and resume, so all the wiring done in
     * onCreate is in place.
     */
    private fun <T : Activity> abrir(c: Class<T>): T = Robolectric.buildActivity(c).setup().get()

    private fun Activity.texto(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.llenar(vararg campos: Pair<Int, String>) = apply {
        campos.forEach { (id, t) -> findViewById<EditText>(id).setText(t) }
    }

    private fun Activity.enviar() = findViewById<View>(R.id.btnSubmit).performClick()

    /**
     * Walks the view tree recursively and collects every EditText under v, depth-first in child
     * order.
     */
    private fun editables(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editables(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** La pantalla siguiente, esperando a que las corrutinas (IO → Main) terminen. */
    private fun destino(a: Activity): String {
        var siguiente: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in siguiente.
        // The first check then short-circuits later calls, including the final assert inside
        // esperar.
        esperar { siguiente != null || shadowOf(a).nextStartedActivity?.also { siguiente = it } != null }
        return siguiente!!.component!!.className
    }

    private companion object {
        const val CLAVE = "secreto1"
    }
}

/** Espera a que las corrutinas (IO → Main) cumplan la condición, hasta 5 s. */
internal fun esperar(cond: () -> Boolean) {
    // Polls for up to 5 s. Each round runs pending main-looper work, then sleeps 5 ms so the
    // background dispatchers can make progress.
    val fin = System.currentTimeMillis() + 5_000
    while (!cond() && System.currentTimeMillis() < fin) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // The condition is checked again after the loop, so a timeout fails the calling test instead
    // of returning quietly.
    assertTrue(cond())
}
