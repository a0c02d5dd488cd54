package com.brarebex.copiloto

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/** Capturas de pantalla guardadas para diagnóstico: PNG en filesDir/capturas. */
object ScreenshotStore {
    private const val DIR = "capturas"
    private const val MAX_ARCHIVOS = 60

    private fun dir(ctx: Context): File = File(ctx.applicationContext.filesDir, DIR).apply { mkdirs() }

    /** Guarda el frame como PNG y devuelve su ruta; poda las más viejas. */
    fun guardarBitmap(ctx: Context, bitmap: Bitmap, pkg: String, tsMs: Long): String {
        val f = File(dir(ctx), "${pkg}_$tsMs.png")
        f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        lista(ctx).drop(MAX_ARCHIVOS).forEach { it.delete() }
        return f.absolutePath
    }

    /** Las capturas guardadas, la más nueva primero. */
    fun lista(ctx: Context): List<File> =
        (dir(ctx).listFiles { f -> f.name.endsWith(".png") } ?: emptyArray())
            .sortedByDescending { it.name.substringAfterLast('_').removeSuffix(".png").toLongOrNull() ?: it.lastModified() }
}
