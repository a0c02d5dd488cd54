package com.brarebex.copiloto

import android.content.Context

/**
 * Montos que el conductor pone a mano a los viajes provisionales (aceptados sin
 * leer el bruto) y los provisionales que borró. Clave = ts_ms del trip_aceptado.
 */
object ProvisionalStore {
    private const val PREFS = "copiloto_provisional"
    private const val KEY_BORRADOS = "borrados_ts"
    private const val PREFIJO_MONTO = "monto_"

    /** ts_ms (en texto) de los provisionales borrados. */
    fun borrados(ctx: Context): Set<String> =
        prefs(ctx).getStringSet(KEY_BORRADOS, emptySet()) ?: emptySet()

    fun montoDe(ctx: Context, tsMs: Long): Double? {
        return prefs(ctx).getString(PREFIJO_MONTO + tsMs, null)?.toDoubleOrNull()
    }

    fun setMonto(ctx: Context, tsMs: Long, monto: Double) {
        prefs(ctx).edit().putString(PREFIJO_MONTO + tsMs, monto.coerceAtLeast(0.0).toString()).apply()
    }

    fun borrar(ctx: Context, tsMs: Long) {
        // Copia: el set de getStringSet no se modifica en sitio.
        val actual = borrados(ctx).toMutableSet()
        actual.add(tsMs.toString())
        prefs(ctx).edit().putStringSet(KEY_BORRADOS, actual).remove(PREFIJO_MONTO + tsMs).apply()
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
