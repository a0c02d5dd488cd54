package com.brarebex.copiloto

import android.content.Context
import org.json.JSONObject

/**
 * TripLedger — libro de viajes leído del log de captura.
 *
 * Identidad del viaje = ts_ms del trip_aceptado.
 */
object TripLedger {

    data class Viaje(
        val tsAceptado: Long,
        val brutoUsd: Double,
        val cancelado: Boolean,
        val aceptado: JSONObject,       // trip_aceptado crudo
        val report: JSONObject?,        // trip_report vinculado (el de más km) o null
        val provisional: Boolean = false // true = monto tomado de ProvisionalStore
    )

    fun viajes(ctx: Context): List<Viaje> {
        val f = CaptureStore.logFile(ctx)
        if (!f.exists() || f.length() == 0L) return emptyList()
        val aceptados = ArrayList<JSONObject>()
        val reportes = ArrayList<JSONObject>()
        f.forEachLine { line ->
            val isAcept = line.contains("\"type\":\"trip_aceptado\"")
            // A line matching both types counts as aceptado. The substring test only matches the
            // exact unspaced "type":"..." form, so other lines are never parsed.
            val isRep = !isAcept && line.contains("\"type\":\"trip_report\"")
            if (!isAcept && !isRep) return@forEachLine
            try {
                val o = JSONObject(line)
                // Sin ts_ms no entra al libro.
                if (o.optLong("ts_ms", 0L) <= 0L) return@forEachLine
                if (isAcept) aceptados.add(o) else reportes.add(o)
            } catch (_: Exception) {}
        }

        val canc = TripCorrections.cancelados(ctx)
        /**
         * Sorting makes maxByOrNull keep the earliest report when km totals tie.
         */
        reportes.sortBy { it.optLong("ts_ms", 0L) }
        val sortedA = aceptados.sortedBy { it.optLong("ts_ms", 0L) }
        val out = ArrayList<Viaje>(sortedA.size)
        val borrados = ProvisionalStore.borrados(ctx)   // provisionales borrados

        for (i in sortedA.indices) {
            val a = sortedA[i]
            val ts = a.optLong("ts_ms", 0L)
            val provisional = a.optBoolean("provisional", false)
            // Un provisional borrado no aparece.
            if (provisional && borrados.contains(ts.toString())) continue
            // The window is open at both ends, so a report with the same ts_ms as its aceptado is
            // skipped. The last aceptado takes every later report.
            val next = if (i + 1 < sortedA.size) sortedA[i + 1].optLong("ts_ms", 0L) else Long.MAX_VALUE
            // trip_report de ESTE aceptado: ventana (aceptado, siguiente aceptado).
            // Entre varios, gana quien trajo más km.
            val rep = reportes
                .filter { r -> val rt = r.optLong("ts_ms", 0L); rt > ts && rt < next }
                .maxByOrNull { r -> r.optDouble("pickup_km_real", 0.0) + r.optDouble("trip_km_real", 0.0) }
            // Provisional: monto de ProvisionalStore (0 si no hay). Firme: bruto del propio aceptado.
            val bruto = if (provisional) ProvisionalStore.montoDe(ctx, ts) ?: 0.0
                        else a.optDouble("bruto_usd", 0.0)
            // Provisional trips are never marked cancelled.
            out.add(Viaje(ts, bruto, !provisional && rep != null && esCancelado(rep, canc), a, rep, provisional))
        }
        return out
    }

    // Cancelado = cierre_motivo cancelado_explicito, ingreso_contado=false, o marcado a mano
    // en "cancelados" (por ts_ms del reporte).
    private fun esCancelado(rep: JSONObject, canc: Set<String>): Boolean {
        val cierre = rep.optString("cierre_motivo", "")
        // When ingreso_contado is absent it defaults to true, so the report counts as not
        // cancelled, unless cierre_motivo already says cancelado_explicito.
        val motivo = cierre == "cancelado_explicito" ||
            !rep.optBoolean("ingreso_contado", cierre != "cancelado_explicito")
        // Manual cancellations are keyed by the report's ts_ms, not the aceptado's.
        val manual = canc.contains(rep.optLong("ts_ms", 0L).toString())
        return motivo || manual
    }
}
