/*
 * Checks how TripLedger.viajes groups CaptureStore lines. The lines are written directly with
 * appendMerged, and each trip_aceptado line takes the trip_report lines that follow it. The first
 * test fixes the limits: a report must have a ts_ms strictly after the acceptance and before the
 * next acceptance, an acceptance without ts_ms is dropped, and among several reports the one with
 * more kilometres wins. The second test shows that a provisional trip is never counted as
 * cancelled, even with a cancelado_explicito report.
 */
package com.brarebex.copiloto

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TripLedgerTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private fun linea(s: String) = CaptureStore.appendMerged(ctx, s)

    @Test fun cadaAceptadoTomaLosReportesHastaElSiguiente() {
        linea("""{"type":"trip_aceptado","ts_ms":1000,"bruto_usd":6.0}""")
        linea("""{"type":"trip_report","ts_ms":1000,"trip_km_real":9.0}""")             // mismo ts: fuera
        linea("""{"type":"trip_report","ts_ms":1500,"pickup_km_real":1.0,"trip_km_real":2.0}""")
        // The 1600 report has 1.0 + 4.0 = 5 km against 1.0 + 2.0 = 3 km at 1500. The pickup
        // distance is the same, so it wins.
        linea("""{"type":"trip_report","ts_ms":1600,"pickup_km_real":1.0,"trip_km_real":4.0}""") // más km: gana
        linea("""{"type":"trip_aceptado","bruto_usd":9.0}""")                            // sin ts_ms: fuera
        linea("""{"type":"trip_aceptado","ts_ms":2000,"bruto_usd":4.0}""")
        linea("""{"type":"trip_report","ts_ms":2500,"trip_km_real":20.0}""")            // del siguiente: fuera

        val v = TripLedger.viajes(ctx)
        assertEquals(listOf(1000L, 2000L), v.map { it.tsAceptado })
        // The 9.0 line without a timestamp is not a trip, so only the acceptances at 1000 and 2000
        // remain.
        assertEquals(listOf(1600L, 2500L), v.map { it.report!!.getLong("ts_ms") })
    }

    @Test fun unProvisionalNuncaCuentaComoCancelado() {
        linea("""{"ts_ms":1000,"type":"trip_aceptado","bruto_usd":0.0,"provisional":true}""")
        linea("""{"type":"trip_report","ts_ms":1500,"cierre_motivo":"cancelado_explicito","provisional":true}""")

        val v = TripLedger.viajes(ctx).single()
        // The report is still attached; only the cancelled flag ignores it.
        assertEquals(1500L, v.report!!.getLong("ts_ms"))
        assertFalse(v.cancelado)
    }
}
