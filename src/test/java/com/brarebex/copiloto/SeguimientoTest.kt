/*
 * Drives TripTracker, JourneyTracker and their stores the way the app's inputs would: screen texts
 * through pantalla(), GPS fixes through the shadow LocationManager in manejar(), and offers
 * through viaje(). Each test then inspects the JSON lines CaptureStore kept, along with the
 * ledger, the notifications and the alarms. Those trackers are objects whose state survives
 * between tests, so limpio() must run first to close any open trip or journey and empty the log.
 * Every helper moves ShadowSystemClock forward, so the order of calls is also the timeline the
 * trackers see.
 */
package com.brarebex.copiloto

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.TimeZone

/** Viajes (pantallas + GPS → log de captura) y la jornada del día. */
@RunWith(RobolectricTestRunner::class)
// La app se instrumenta para que su System.currentTimeMillis siga al reloj de Robolectric.
@Config(instrumentedPackages = ["com.brarebex.copiloto"])
class SeguimientoTest {

    private val app = RuntimeEnvironment.getApplication()
    private val ctx: Context = app
    /**
     * JUnit builds a new instance for each test, so lat restarts at 10.50 and only grows within
     * one test. Each manejar() call continues from where the previous one stopped.
     */
    private var lat = 10.50

    @Before fun limpio() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Los objetos viven entre tests de la misma JVM: se cierra lo que otro haya dejado.
        TripTracker.onScreenCaptured(ctx, listOf("Estamos buscando viajes"))
        JourneyTracker.cerrarJornada(ctx, "limpieza", false)
        CaptureStore.clear(ctx)
    }

    /** Fixes GPS por el LocationManager, como los reciben los controladores de GPS. */
    private fun manejar(km: Double, pasos: Int = 5) {
        // Sends pasos + 1 fixes. The first stays at the current latitude, and each later one adds
        // km / pasos, turned into degrees at 111.2 km per degree. For example, manejar(5.0) sends
        // 6 fixes 30 s apart, each step adding about 0.00899° (1 km). Idling after each fix lets
        // listeners handle it before the next one.
        for (i in 0..pasos) {
            if (i > 0) lat += km / pasos / 111.2
            ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
            shadowOf(ctx.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    // elapsedRealtimeNanos is taken from the clock the shadow just advanced, so
                    // each fix carries the same time base as the trackers.
                    latitude = lat; longitude = -66.9; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun pantalla(vararg t: String) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        TripTracker.onScreenCaptured(ctx, t.toList())
    }

    /**
     * Every offer plans a 1 km pickup and a 4 km trip. The drive is split as at most 1 km to the
     * pickup and the rest after the in-trip screen. viaje(6.0, 5.0) drives 1 + 4 km, which matches
     * the plan, hence the deviation near 0 % below. viaje(3.0, 0.1) drives only 0.1 km and never
     * shows the in-trip screen.
     */
    private fun viaje(precio: Double, km: Double, fin: String) {
        TripTracker.onOfferDetected(
            JSONObject().put("price_driver_usd", precio).put("pickup_distance_km", 1.0).put("pickup_time_min", 4)
                .put("trip_distance_km", 4.0).put("trip_time_min", 12), nivel = "VERDE")
        pantalla("Busca al cliente en", "Av. Urdaneta")
        manejar(minOf(km, 1.0))
        if (km > 1.0) { pantalla("Desliza para finalizar viaje"); manejar(km - 1.0) }
        pantalla(fin)
    }

    /**
     * The 200 most recent lines are filtered by type and reversed, so the list reads in the order
     * the events happened, as the 6.0, 4.0, 3.0 check expects.
     */
    private fun lineas(tipo: String) =
        CaptureStore.recientes(ctx, 200).filter { it.optString("type") == tipo }.reversed()

    @Test fun viajeCompletadoCanceladoYFantasma() {
        viaje(6.0, 5.0, "Completaste el viaje")
        viaje(4.0, 0.6, "Viaje cancelado")
        viaje(3.0, 0.1, "Completaste el viaje")

        assertEquals(listOf(6.0, 4.0, 3.0), lineas("trip_aceptado").map { it.getDouble("bruto_usd") })
        // Only two trip_report lines exist, one for the completed trip and one for the cancelled
        // trip. The third trip wrote none.
        val (r, c) = lineas("trip_report")
        assertEquals("completado_detectado", r.getString("cierre_motivo"))
        assertEquals(1.0, r.getDouble("pickup_km_real"), 0.05)
        assertEquals(0.0, r.getDouble("desviacion_trip_km_pct"), 2.0)
        assertEquals("cancelado_explicito", c.getString("cierre_motivo"))
        // Menos de 0.3 km: sin reporte, solo el debug.
        assertEquals("reporte_suprimido_vacio", lineas("trip_debug").last().getString("evento"))
        val viajes = TripLedger.viajes(ctx)
        // The ledger still lists the short trip, as not cancelled and with no report attached.
        assertEquals(listOf(false, true, false), viajes.map { it.cancelado })
        assertNull(viajes[2].report)
        // El último reporte notificado es el del viaje cancelado (el fantasma no notifica).
        assertTrue(shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
            .any { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "🟢 Viaje terminado · \$4.00" })
    }

    /**
     * One green and one red evaluation give num_rojos = 1. The first 2.0 km count as taxi and the
     * later 1.0 + 0.1 km as personal, so the day expects 2.0 and 1.1 km. The assertion expects
     * kmActualVehiculo to be 3 after these 3.1 km.
     */
    @Test fun jornadaConDosPeriodosCierraAMedianoche() {
        JourneyTracker.init(ctx)
        JourneyTracker.onRideryConnected(ctx)
        JourneyTracker.onOfertaEvaluada(SemaforoNivel.VERDE)
        JourneyTracker.onOfertaEvaluada(SemaforoNivel.ROJO)
        JourneyTracker.onOfertaAceptada(7.5)
        manejar(2.0)                                   // con Ridery vivo: taxi
        ShadowSystemClock.advanceBy(Duration.ofMinutes(12))
        manejar(1.0)                                   // sin ping hace >10 min: personal
        ShadowSystemClock.advanceBy(Duration.ofMinutes(20))
        manejar(0.1, pasos = 1)                        // >30 min sin Ridery: cierra el periodo
        JourneyTracker.onRideryConnected(ctx)
        // This writes the provisional trip_aceptado line that the check further down expects.
        ViajeProvisional.onOfertaNoLeida(ctx)

        // The midnight broadcast closes the day with motivo medianoche and must leave another
        // alarm scheduled.
        JourneyMidnightReceiver().onReceive(ctx, Intent(JourneyMidnightScheduler.ACTION_MIDNIGHT))

        assertFalse(JourneyTracker.isActive)
        val dia = lineas("journey_day").single()
        assertEquals("medianoche", dia.getString("cierre_motivo"))
        assertEquals(2, dia.getInt("num_periodos"))
        assertEquals(1, dia.getInt("num_rojos"))
        assertEquals(7.5, dia.getDouble("ingreso_bruto_usd"), 0.001)
        assertEquals(2.0, dia.getDouble("km_taxi"), 0.02)
        assertEquals(1.1, dia.getDouble("km_personal"), 0.02)
        assertEquals(3, EconomicsStore.load(ctx).kmActualVehiculo)
        assertTrue(lineas("trip_aceptado").single().getBoolean("provisional"))
        assertNotNull(shadowOf(ctx.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
    }

    /**
     * The date comes from the JDK clock, so changing the zone from Etc/GMT+12 (UTC−12) to
     * Etc/GMT-14 (UTC+14) moves local time 26 hours and always crosses a day. The day closes at
     * its last activity, 10 minutes after the start. That is 600 000 ms, and 10 / 60 ≈ 0.17 hours.
     */
    @Test fun primeraSenalTrasMedianocheCierraAyerEnSuUltimaActividad() {
        val zona = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
            JourneyTracker.init(ctx)
            JourneyTracker.onRideryConnected(ctx)
            ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
            JourneyTracker.onRideryConnected(ctx)
            // Sin alarma de medianoche: la siguiente señal de Ridery llega horas después, ya en otro día
            // (la fecha sale del reloj del JDK, que Robolectric no mueve: la cambia el huso horario).
            ShadowSystemClock.advanceBy(Duration.ofHours(8))
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"))
            JourneyTracker.onRideryConnected(ctx)
            val dia = lineas("journey_day").single()
            assertEquals(10 * 60_000L, dia.getLong("fin_ms") - dia.getLong("inicio_ms"))
            assertEquals(0.17, dia.getDouble("horas_conectado"), 0.01)
        } finally {
            TimeZone.setDefault(zona)
        }
    }

    /**
     * After boot, the receiver must schedule the midnight alarm and start GuardianService.
     */
    @Test fun arranqueReprogramaAlarmaYGuardia() {
        JourneyMidnightReceiver().onReceive(ctx, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNotNull(shadowOf(ctx.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
        assertEquals(GuardianService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
