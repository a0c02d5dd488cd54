package com.brarebex.copiloto

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.rideapp.RideApp
import stubs.rideapp.RideApp.Companion.RIDERY
import java.time.Duration

/** La tarjeta de jornada, su burbuja (arrastre, opacidad) y la burbuja de pausa. */
@RunWith(RobolectricTestRunner::class)
class OverlayJornadaTest {

    private val app = RuntimeEnvironment.getApplication()
    private val ctx: Context = app

    /** Robolectric no arranca los providers del manifiesto: WorkManager se inicia a mano (una vez por JVM). */
    @Before fun workManager() {
        runCatching { WorkManager.initialize(ctx, Configuration.Builder().build()) }
    }

    private fun vista(id: Int): View? {
        shadowOf(Looper.getMainLooper()).idle()
        return Shadow.extract<ShadowWindowManagerImpl>(ctx.getSystemService(WindowManager::class.java))
            .views.firstOrNull { it.findViewById<View>(id) != null }
    }

    private fun toque(v: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        for ((accion, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 0f, 0f),
                Triple(MotionEvent.ACTION_MOVE, dx, dy), Triple(MotionEvent.ACTION_UP, dx, dy))) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0))
        }
    }

    @Test fun tarjetaBurbujaArrastreOpacidadPausaYReanudar() {
        ShadowSettings.setCanDrawOverlays(true)
        JourneyTracker.cerrarJornada(ctx, "limpieza", false)
        OverlayService.hide(ctx)
        val ride = RideApp(ctx)
        ride.mostrar(RIDERY, listOf("Estás conectado en Ridery", "Estamos buscando viajes"))
        val card = vista(R.id.jornadaIngreso)!!
        assertEquals("$0.00", card.findViewById<TextView>(R.id.jornadaIngreso).text.toString())

        // A los 5 s la tarjeta se pliega a la burbuja, y un solo toque la vuelve a abrir.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        toque(vista(R.id.fabIcon)!!, 0f, 0f)
        // Tocar la tarjeta la colapsa a la burbuja; se arrastra y se atenúa.
        vista(R.id.jornadaIngreso)!!.performClick()
        val fab = vista(R.id.fabIcon)!!
        val x0 = (fab.layoutParams as WindowManager.LayoutParams).x
        toque(fab, 200f, 300f)
        assertEquals(x0 + 200, (fab.layoutParams as WindowManager.LayoutParams).x)
        OverlayService.setFabAlphaPct(ctx, 5)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.2f, fab.alpha, 1e-6f)

        // Un toque sin arrastre vuelve a la tarjeta; su botón pausa y deja la burbuja de pausa.
        toque(fab, 0f, 0f)
        vista(R.id.jornadaBtnPausar)!!.findViewById<View>(R.id.jornadaBtnPausar).performClick()
        assertTrue(AppState.estaPausado(ctx))
        val pausa = vista(R.id.fabPausadoIcon)!!
        // En pausa, otra lectura de Ridery no trae la tarjeta de vuelta.
        ride.mostrar(RIDERY, listOf("Estás conectado en Ridery"))
        assertNull(vista(R.id.jornadaIngreso))
        assertEquals(0.2f, pausa.alpha, 1e-6f)
        // Ni una oferta, en pantalla o avisada en modo OCR: sin semáforo, sin aviso, sin contarla, y la burbuja sigue.
        ride.mostrar(RIDERY, listOf("$ 9.90", "A 3 min · 1.0 km de cliente", "A 14 min · 6.2 km de cliente", "Efectivo"))
        val semaforo = ScreenAccessibilityService::class.java.getDeclaredField("semaforo").apply { isAccessible = true }
        for (i in 0 until 200) { if ((semaforo.get(ride.a11y) as Job?)?.isActive != true) break; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        RideryOcrMode.setActivo(ctx, true)
        ride.notificar(RIDERY, "Nueva solicitud", "Tienes una nueva solicitud de viaje")
        RideryOcrMode.setActivo(ctx, false)
        assertNull(vista(R.id.overlayLabel))
        assertTrue(shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
            .none { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Activa la lectura de Ridery" })
        assertEquals(0, JourneyTracker.snapshot()!!.numOfertas)
        assertSame(pausa, vista(R.id.fabPausadoIcon))

        // Tocar la burbuja de pausa reanuda sin alternar el modo plegado; el guardián que arranca ancla la burbuja de jornada.
        shadowOf(app).clearStartedServices()
        toque(pausa, 0f, 0f)
        assertFalse(AppState.estaPausado(ctx))
        assertNull(vista(R.id.fabPausadoIcon))
        assertFalse(ctx.getSharedPreferences("copiloto_overlay", 0).getBoolean("collapsed", true))
        val guardian = Robolectric.buildService(GuardianService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertNotNull(vista(R.id.fabIcon))
        assertNull(vista(R.id.jornadaIngreso))
        guardian.destroy()
        JourneyTracker.cerrarJornada(ctx, "limpieza", false)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
