package com.brarebex.copiloto

import android.content.Context

/** Qué apps de viaje lee Copiloto (Main y Onboarding lo eligen). */
object AppsLeidas {
    private const val PREFS = "copiloto_apps"
    private const val KEY_RIDERY = "ridery"
    private const val KEY_YUMMY = "yummy"

    fun ridery(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_RIDERY, true)
    fun yummy(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_YUMMY, false)
    fun setRidery(ctx: Context, on: Boolean) { prefs(ctx).edit().putBoolean(KEY_RIDERY, on).apply() }
    fun setYummy(ctx: Context, on: Boolean) { prefs(ctx).edit().putBoolean(KEY_YUMMY, on).apply() }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
