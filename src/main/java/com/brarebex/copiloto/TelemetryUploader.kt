package com.brarebex.copiloto

import android.content.Context
import android.util.Log

/**
 * Sube lo pendiente a la nube: los totales de hoy (JornadaSync), los ajustes si cambiaron
 * desde la última subida (EconomicsSync) y los eventos de viaje nuevos (TripHistorySync).
 * Un fallo sale como excepción para que TelemetryUploadWorker reintente.
 */
object TelemetryUploader {

    private const val TAG = "Copiloto/Telemetry"
    private const val PREFS = "copiloto_telemetry"
    private const val KEY_AJUSTES_SUBIDOS_MS = "ajustes_subidos_ms"

    suspend fun uploadPending(ctx: Context) {
        val app = ctx.applicationContext
        if (AuthManager.currentUid() == null) {
            Log.d(TAG, "sin sesión: nada que subir")
            return
        }
        JornadaSync.push(app)
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val ajustesMs = EconomicsStore.updatedAtMs(app)
        if (ajustesMs > prefs.getLong(KEY_AJUSTES_SUBIDOS_MS, 0L)) {
            EconomicsSync.push(app)
            prefs.edit().putLong(KEY_AJUSTES_SUBIDOS_MS, ajustesMs).apply()
        }
        TripHistorySync.push(app)
        Log.i(TAG, "telemetría subida")
    }
}
