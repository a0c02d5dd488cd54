package com.brarebex.copiloto

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.rideapp.RideApp
import stubs.rideapp.RideApp.Companion.RIDERY

/** Job 12: la tarjeta de jornada, su burbuja (arrastre, opacidad) y la burbuja de pausa. */
@RunWith(RobolectricTestRunner::class)
class OverlayJornadaTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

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

        // Tocar la tarjeta la colapsa a la burbuja; se arrastra y se atenúa.
        card.performClick()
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

        // Tocar la burbuja de pausa reanuda.
        toque(pausa, 0f, 0f)
        assertFalse(AppState.estaPausado(ctx))
        assertNull(vista(R.id.fabPausadoIcon))
        // El toque de la burbuja de pausa también alterna el modo plegado: vuelve la burbuja de jornada.
        assertNotNull(vista(R.id.fabIcon))
        assertNull(vista(R.id.jornadaIngreso))
        JourneyTracker.cerrarJornada(ctx, "limpieza", false)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
