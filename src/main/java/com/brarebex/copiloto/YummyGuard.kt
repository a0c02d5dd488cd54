/*
 * Combines the driver's app choice with the live capture state; if either is off, the result is
 * false.
 */
package com.brarebex.copiloto

import android.content.Context

/** Yummy se lee por captura + OCR: activo si el conductor eligió Yummy y la captura corre. */
object YummyGuard {
    fun yummyLecturaActiva(ctx: Context): Boolean =
        AppsLeidas.yummy(ctx) && ScreenCaptureService.estaActiva()
}
