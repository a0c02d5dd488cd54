/*
 * Tracks at most one unread ride offer as a timestamp under a single key in private preferences.
 * onOfertaNoLeida sets the key, and onOfertaLeida or cancelarSinEscribir remove it.
 * onJornadaCerrada turns a still-pending offer into a provisional trip record in CaptureStore with
 * a gross amount of zero, then removes the key.
 */
package com.brarebex.copiloto

import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * Oferta que llegó pero no se pudo leer (sin captura, o la ventana de OCR no la vio).
 * Queda pendiente: si luego se lee una oferta o se abre un viaje, se descarta sin
 * escribir; si la jornada cierra con ella pendiente, se escribe un `trip_aceptado`
 * provisional para que el conductor le ponga el monto en Cuentas del día.
 */
object ViajeProvisional {
    private const val TAG = "Copiloto/Provisional"
    private const val PREFS = "copiloto_viaje_provisional"
    private const val KEY_PENDIENTE_TS = "pendiente_ts"

    fun onOfertaNoLeida(ctx: Context) {
        val ahora = System.currentTimeMillis()
        // A later unread offer overwrites the earlier timestamp, so only the latest one is kept.
        prefs(ctx).edit().putLong(KEY_PENDIENTE_TS, ahora).apply()
        Log.i(TAG, "oferta no leída → pendiente ($ahora)")
    }

    fun onOfertaLeida(ctx: Context) = cancelarSinEscribir(ctx)

    /** Se leyó la oferta o se abrió la sesión del viaje: el pendiente sobra. */
    fun cancelarSinEscribir(ctx: Context) {
        val p = prefs(ctx)
        // When nothing is pending, there is no write and no log line.
        if (!p.contains(KEY_PENDIENTE_TS)) return
        p.edit().remove(KEY_PENDIENTE_TS).apply()
        Log.i(TAG, "pendiente descartado")
    }

    fun onJornadaCerrada(ctx: Context) {
        val p = prefs(ctx)
        val ts = p.getLong(KEY_PENDIENTE_TS, 0L)
        // The 0 default means no offer is pending. The record keeps the time the offer arrived,
        // not the time the day closed.
        if (ts <= 0L) return
        CaptureStore.append(ctx, JSONObject().apply {
            put("ts_ms", ts)
            put("type", "trip_aceptado")
            put("bruto_usd", 0.0)
            put("provisional", true)
            put("fuente", "oferta_no_leida")
        })
        // The key is removed only after the append, so a second close writes nothing more.
        p.edit().remove(KEY_PENDIENTE_TS).apply()
        Log.i(TAG, "jornada cerrada con oferta no leída → provisional por confirmar ($ts)")
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
