package com.brarebex.copiloto

import android.content.Context

/**
 * Modo Ridery OCR: la pantalla de Ridery se lee por captura + OCR en vez de por
 * accesibilidad (la accesibilidad queda en pausa a propósito).
 */
object RideryOcrMode {
    private const val PREFS = "copiloto_ridery_ocr"
    private const val KEY_ACTIVO = "activo"

    fun activo(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ACTIVO, false)

    fun setActivo(ctx: Context, on: Boolean) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACTIVO, on).apply()
    }
}
