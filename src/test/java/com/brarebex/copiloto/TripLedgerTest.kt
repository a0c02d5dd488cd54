package com.brarebex.copiloto

import android.content.Context
import org.junit.Assert.assertEquals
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
        linea("""{"type":"trip_report","ts_ms":1600,"pickup_km_real":1.0,"trip_km_real":4.0}""") // más km: gana
        linea("""{"type":"trip_aceptado","bruto_usd":9.0}""")                            // sin ts_ms: fuera
        linea("""{"type":"trip_aceptado","ts_ms":2000,"bruto_usd":4.0}""")
        linea("""{"type":"trip_report","ts_ms":2500,"cierre_motivo":"completado_detectado","ingreso_contado":true}""")
        linea("""{"type":"trip_aceptado","ts_ms":3000,"bruto_usd":5.0}""")
        linea("""{"type":"trip_report","ts_ms":3500,"cierre_motivo":"cancelado_explicito","ingreso_contado":false}""")
        TripCorrections.marcarCancelado(ctx, 2500)

        val v = TripLedger.viajes(ctx)
        assertEquals(listOf(1000L, 2000L, 3000L), v.map { it.tsAceptado })
        assertEquals(1600L, v[0].report!!.getLong("ts_ms"))
        assertEquals(listOf(false, true, true), v.map { it.cancelado })
    }

    @Test fun provisionalesConMontoYBorrados() {
        linea("""{"ts_ms":1000,"type":"trip_aceptado","bruto_usd":0.0,"provisional":true}""")
        linea("""{"type":"trip_report","ts_ms":1500,"cierre_motivo":"cancelado_explicito","provisional":true}""")
        linea("""{"ts_ms":2000,"type":"trip_aceptado","bruto_usd":0.0,"provisional":true}""")
        linea("""{"ts_ms":3000,"type":"trip_aceptado","bruto_usd":0.0,"provisional":true}""")
        ProvisionalStore.setMonto(ctx, 1000, 5.5)
        ProvisionalStore.borrar(ctx, 3000)

        val v = TripLedger.viajes(ctx)
        assertEquals(listOf(1000L, 2000L), v.map { it.tsAceptado })
        assertEquals(listOf(5.5, 0.0), v.map { it.brutoUsd })
        // Un provisional nunca cuenta como cancelado.
        assertEquals(listOf(false, false), v.map { it.cancelado })
    }
}
