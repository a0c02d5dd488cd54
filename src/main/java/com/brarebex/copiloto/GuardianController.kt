/*
 * Starts and stops GuardianService as a foreground service through the application context, and
 * refuses to start while AppState reports the app as paused.
 */
package com.brarebex.copiloto

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * Arranca/detiene el servicio de guardia. No arranca si la app está pausada.
 */
object GuardianController {

    private const val TAG = "Copiloto/Guardian"

    fun start(ctx: Context) {
        val app = ctx.applicationContext
        // stop has no such check, so a pause does not block stopping a running service.
        if (AppState.estaPausado(app)) return

        val intent = Intent(app, GuardianService::class.java)
        // A failed start is logged and swallowed, so callers never see the error.
        try {
            ContextCompat.startForegroundService(app, intent)
        } catch (e: Exception) {
            Log.w(TAG, "no se pudo arrancar el guardian: ${e.message}")
        }
    }

    fun stop(ctx: Context) {
        val app = ctx.applicationContext
        // Any error while stopping the service is ignored without logging.
        try {
            app.stopService(Intent(app, GuardianService::class.java))
        } catch (e: Exception) {
        }
    }
}
