/*
 * Exercises offer reading end to end under Robolectric, with RideApp showing screens or posting
 * notifications as the ride app would. The tests check the overlay card, the spoken text and the
 * offer count; the warning when OCR mode has no capture; and the accessibility health alarm. They
 * also check the replacement of one capture token by another, and journey opening from OCR lines.
 * Each test starts with the journey closed and CaptureStore empty.
 */
package com.brarebex.copiloto

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.rideapp.RideApp
import stubs.rideapp.RideApp.Companion.RIDERY
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Locale

/** La oferta de Ridery por pantalla y por notificación, la salud de la accesibilidad y la lectura de Yummy: lo que la app de viajes (stand-in) muestra y notifica. */
@RunWith(RobolectricTestRunner::class)
class LecturaAppsTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val ride = RideApp(ctx)
    /**
     * This is a getter, so each read sees every notification posted so far.
     */
    private val avisos get() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
    private fun titulo(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Before fun limpio() {
        JourneyTracker.cerrarJornada(ctx, "limpieza", false)
        CaptureStore.clear(ctx)
    }

    /** Lo que vive entre tests de la misma JVM: la jornada, el overlay y la voz lista. */
    @After fun deshacer() {
        JourneyTracker.cerrarJornada(ctx, "limpieza", false)
        OverlayService.hide(ctx)
        shadowOf(Looper.getMainLooper()).idle()
        // Reset through reflection so a voice marked ready in one test is not carried into the
        // next.
        campoTts("listo").set(null, false)
    }

    /**
     * Reads private fields of TtsHelper; get(null) works because the fields are static.
     */
    private fun campoTts(n: String) = TtsHelper::class.java.getDeclaredField(n).apply { isAccessible = true }

    /**
     * Views added through the WindowManager, which is where the overlay card appears.
     */
    private fun vistas(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(ctx.getSystemService(WindowManager::class.java)).views

    @Test fun ofertaEnPantallaDeRideryDaSemaforoVozYCuenta() {
        ShadowSettings.setCanDrawOverlays(true)
        // This first screen only opens the journey; it holds no offer.
        ride.mostrar(RIDERY, listOf("Estás conectado en Ridery", "Estamos buscando viajes"))
        assertTrue(JourneyTracker.isActive)
        // La voz queda lista cuando el motor carga el español.
        val tts = campoTts("tts").get(null) as TextToSpeech
        ShadowTextToSpeech.addLanguageAvailability(Locale("es", "VE"))
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)

        ride.mostrar(RIDERY, listOf("$ 6.50", "4.9", "A 3 min · 1.2 km de cliente", "Av. Urdaneta",
            "A 14 min · 7.5 km de cliente", "CC Sambil", "Efectivo", "Podrás aceptar en 8 seg"))
        var card: View? = null
        // Polls up to 200 rounds of 20 ms, about 4 s, idling the main looper each round. If no
        // card appears, card stays null and the first txt call fails.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            card = vistas().firstOrNull { it.findViewById<View>(R.id.overlayLabel) != null }
            if (card != null) break
            Thread.sleep(20)
        }
        // The expected values come from the engine fed the same numbers the screen shows: 6.50, a
        // pickup of 1.2 km in 3 min, a trip of 7.5 km in 14 min, and cash for Efectivo.
        val r = CherryPickerEngine.calcular(CherryPickerInput(6.5, 1.2, 3, 7.5, 14, "cash"), EconomicsStore.load(ctx))
        fun txt(id: Int) = card!!.findViewById<TextView>(id).text.toString()
        assertEquals(r.nivel.labelEs, txt(R.id.overlayLabel))
        assertEquals("$6.50", txt(R.id.overlayIngreso))
        assertEquals("\$/h \$%.2f".format(r.usdPorHora), txt(R.id.overlayHora))
        assertEquals("\$/km \$%.2f".format(r.usdPorKm), txt(R.id.overlayKm))
        assertEquals("💵 Efectivo", txt(R.id.overlayPay))
        // The whole spoken text must equal what TtsHelper.texto builds from the same result.
        assertEquals(TtsHelper.texto(ctx, r), shadowOf(tts).lastSpokenText)
        // La voz dice el mismo porcentaje en vacío que la tarjeta (3 de 17 min: 17%).
        assertTrue(shadowOf(tts).lastSpokenText.contains(txt(R.id.overlayMeta).removeSuffix("% vacío") + " por ciento en vacío"))
        assertEquals(1, JourneyTracker.snapshot()!!.numOfertas)
    }

    @Test fun ofertaPorNotificacionEnModoOcrSinCapturaAvisaYQuedaPendiente() {
        // OCR mode is on, but no capture was started.
        RideryOcrMode.setActivo(ctx, true)
        ride.notificar(RIDERY, "Ridery", "Estás en línea. Evita el cierre de esto para no perder viajes")
        assertTrue(JourneyTracker.isActive)
        ride.notificar(RIDERY, "Nueva solicitud", "Tienes una nueva solicitud de viaje")

        val aviso = avisos.single { titulo(it) == "Activa la lectura de Ridery" }
        assertTrue(shadowOf(aviso.contentIntent).savedIntent.getBooleanExtra("ir_ajustes", false))
        // Both notifications, the online notice and the request, are stored as notificacion
        // entries.
        assertEquals(2, CaptureStore.recientes(ctx, 10).count { it.optString("type") == "notificacion" })
        // La oferta no leída queda pendiente: al cerrar el día se escribe como viaje provisional.
        JourneyTracker.cerrarJornada(ctx, "manual", false)
        val prov = CaptureStore.recientes(ctx, 10).first { it.optString("type") == "trip_aceptado" }
        // This is the same flag ViajeProvisional.onJornadaCerrada writes for an offer left
        // pending.
        assertTrue(prov.getBoolean("provisional"))
    }

    @Test fun notificacionesHuerfanasDeRideryLevantanLaAlarmaDelA11y() {
        // Only the getter's side effect matters here; the value is discarded.
        ride.a11y
        // El a11y conectado lleva 6 min sin dar eventos.
        ctx.getSharedPreferences("copiloto_a11y_health", 0).edit()
            .putLong("last_a11y_event_ms", System.currentTimeMillis() - 6 * 60_000L).commit()
        // The timestamp above was written with commit, so it is already stored when these
        // notifications arrive.
        ride.notificar(RIDERY, "Nueva solicitud", "Tienes una nueva solicitud de viaje")
        ride.notificar(RIDERY, "Ridery", "Un viaje te espera")
        assertTrue(A11yHealthMonitor.estaCaido(ctx))
        // Tras la gracia de 30 s sin eventos del a11y, la alerta al chofer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(avisos.any { titulo(it) == "⚠️ Copiloto dejó de leer Ridery" })
        // Un evento del a11y la retira.
        ride.mostrar(RIDERY, listOf("Estás conectado en Ridery"))
        assertFalse(A11yHealthMonitor.estaCaido(ctx))
        assertTrue(avisos.none { titulo(it).contains("dejó de leer") })
    }

    /** Un token de captura: la proyección que daría el sistema, que avisa su onStop al detenerla. */
    private class Proyeccion : Binder() {
        /**
         * Set by stop; the test reads it to see which capture was ended.
         */
        var detenida = false
        private var aviso: IMediaProjectionCallback? = null
        /**
         * A dynamic proxy implementing IMediaProjection. start keeps the callback, and stop marks
         * the projection and fires onStop. asBinder returns this binder, and
         * applyVirtualDisplayFlags passes its flags through unchanged. Any other call answers
         * true, 0 or null according to its return type.
         */
        private val impl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, a ->
            when (m.name) {
                "start" -> { aviso = a[0] as IMediaProjectionCallback; null }
                "stop" -> { detenida = true; aviso?.onStop(); null }
                "asBinder" -> this
                "applyVirtualDisplayFlags" -> a[0]
                else -> when (m.returnType) { Boolean::class.javaPrimitiveType -> true; Int::class.javaPrimitiveType -> 0; else -> null }
            }
        } as IInterface
        /**
         * Returning the proxy lets the binder resolve to it locally, without going through a
         * remote call.
         */
        override fun queryLocalInterface(descriptor: String) = impl
        /**
         * Puts this binder under the extra key used by a capture-permission result intent.
         */
        fun token() = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", this@Proyeccion) })
    }

    @Test fun unTokenNuevoDetieneLaCapturaAnteriorSinCortarLaNueva() {
        val (vieja, nueva) = Proyeccion() to Proyeccion()
        ScreenCaptureService.start(ctx, Activity.RESULT_OK, vieja.token())
        // The start request is taken from the queue of started services and fed to a service built
        // by hand.
        val captura = Robolectric.buildService(ScreenCaptureService::class.java, shadowOf(ctx as Application).nextStartedService)
            .create().startCommand(0, 1)
        ScreenCaptureService.start(ctx, Activity.RESULT_OK, nueva.token())
        // The same service instance receives the second start, as a running service would.
        captura.withIntent(shadowOf(ctx as Application).nextStartedService).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vieja.detenida)
        assertFalse(nueva.detenida)
        assertSame(captura.get(), ScreenCaptureService.getInstance())
        // Destroyed so the capture does not outlive this test.
        captura.destroy()
    }

    @Test fun lineasDeYummyAbrenLaJornada() {
        assertEquals(YummyTripState.OTRO, ride.mostrarYummy(listOf("Inicio", "Sin solicitudes")))
        assertFalse(JourneyTracker.isActive)
        assertEquals(YummyTripState.EN_VIAJE, ride.mostrarYummy(listOf("Llevando a: María", "Presiona dos veces cuando finalices")))
        assertTrue(JourneyTracker.isActive)
    }
}
