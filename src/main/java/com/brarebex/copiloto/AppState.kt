package com.brarebex.copiloto

import android.content.Context

/**
 * Estado "Copiloto pausado" que sobrevive al cierre de la app:
 * vive en SharedPreferences.
 */
object AppState {
    private const val PREFS = "copiloto_app_state"
    private const val KEY_PAUSADO = "pausado"

    // Fecha (aaaa-mm-dd) del día en que se pausó.
    private const val KEY_PAUSE_DAY = "pause_day"

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun estaPausado(ctx: Context): Boolean {
        return prefs(ctx).getBoolean(KEY_PAUSADO, false)
    }

    fun setPausado(ctx: Context, pausado: Boolean) {
        // The flag and the date are written in the same edit, so they are applied together.
        val ed = prefs(ctx).edit().putBoolean(KEY_PAUSADO, pausado)
        // Estampar (o borrar) la fecha en que se pausó.
        if (pausado) ed.putString(KEY_PAUSE_DAY, hoyKey()) else ed.remove(KEY_PAUSE_DAY)
        ed.apply()
    }

    /** ¿Hay una pausa de un día anterior? */
    fun pausaEsDeDiaAnterior(ctx: Context): Boolean {
        if (!estaPausado(ctx)) return false
        // A pause with no stored date is not treated as coming from an earlier day.
        val day = prefs(ctx).getString(KEY_PAUSE_DAY, null) ?: return false
        // Any differing local date counts, including a later one if the clock changed.
        return day != hoyKey()
    }

    /**
     * Reanuda el copiloto de forma centralizada: limpia el flag en disco, vuelve a
     * programar el worker de telemetría, arranca el guardián y oculta el FAB de pausado.
     */
    fun reanudar(ctx: Context) {
        // Everything below receives the application context, so the caller can be a short-lived
        // Activity.
        val app = ctx.applicationContext
        setPausado(app, false)
        TelemetryUploadWorker.schedule(app)
        GuardianController.start(app)
        OverlayService.hidePausadoFab(app)
    }

    private fun hoyKey(): String {
        val c = java.util.Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1. Zero-padding makes the same day always give
        // the same string.
        return "%04d-%02d-%02d".format(
            c.get(java.util.Calendar.YEAR),
            c.get(java.util.Calendar.MONTH) + 1,
            c.get(java.util.Calendar.DAY_OF_MONTH)
        )
    }
}
