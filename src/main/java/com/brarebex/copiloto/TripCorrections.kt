/*
 * Tracks which recorded trips the user has marked as canceled. Each trip is identified by its
 * timestamp in ms, stored as a string. Every write reads the whole set, changes a copy and saves
 * it back.
 */
package com.brarebex.copiloto

import android.content.Context

/**
 * Viajes ya registrados que se han marcado como cancelados.
 *
 * Persistencia en SharedPreferences (`trip_correcciones` / `cancelados_ts`)
 * como String Set de timestamps en ms.
 */
object TripCorrections {
    private const val PREFS = "trip_correcciones"
    private const val KEY = "cancelados_ts"

    fun estaCancelado(ctx: Context, tsMs: Long): Boolean =
        setActual(ctx).contains(tsMs.toString())

    fun cancelados(ctx: Context): Set<String> = setActual(ctx)

    fun marcarCancelado(ctx: Context, tsMs: Long) {
        // The copy is required because the set returned by getStringSet must not be modified in
        // place.
        val actual = setActual(ctx).toMutableSet()
        // Marking an already-canceled timestamp leaves the set unchanged, and so does undoing one
        // that is absent.
        actual.add(tsMs.toString())
        guardar(ctx, actual)
    }

    fun deshacer(ctx: Context, tsMs: Long) {
        val actual = setActual(ctx).toMutableSet()
        actual.remove(tsMs.toString())
        guardar(ctx, actual)
    }

    private fun setActual(ctx: Context): Set<String> =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(KEY, emptySet()) ?: emptySet()

    private fun guardar(ctx: Context, s: Set<String>) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // later reads see the change immediately.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putStringSet(KEY, s).apply()
    }
}
