/*
 * Runs ML Kit Latin text recognition on one screen-capture frame, rescaled first if needed, and
 * returns its lines in reading order. It waits synchronously with a four-second limit, so it must
 * run off the main thread. Any failure or timeout gives an empty list.
 */
package com.brarebex.copiloto

import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.concurrent.TimeUnit

/**
 * OCR de un frame de la captura de pantalla con ML Kit (alfabeto latino).
 * Bloquea hasta tener el texto (sus llamadores corren en corrutinas), con un tope de espera.
 */
object YummyOcr {

    private const val TAG = "Copiloto/Ocr"
    private const val TIMEOUT_MS = 4_000L

    private val reconocedor by lazy { TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS) }

    /** Las líneas del frame de arriba hacia abajo (y de izquierda a derecha en la misma altura). */
    fun lineas(bitmap: Bitmap, escala: Float): List<String> {
        // Each side is floored at 1 pixel because a tiny scale would round to 0, and scaling to
        // zero size fails. For example, 0.5 on 1080×2400 gives 540×1200.
        val w = (bitmap.width * escala).toInt().coerceAtLeast(1)
        val h = (bitmap.height * escala).toInt().coerceAtLeast(1)
        val img = if (escala != 1f) Bitmap.createScaledBitmap(bitmap, w, h, true) else bitmap
        return try {
            // Tasks.await throws on timeout or task failure, and the catch below turns that into
            // an empty list.
            val texto = Tasks.await(
                reconocedor.process(InputImage.fromBitmap(img, 0)), TIMEOUT_MS, TimeUnit.MILLISECONDS
            )
            // Lines without a bounding box sort as if they sat at the top-left corner.
            texto.textBlocks.flatMap { it.lines }
                .sortedWith(compareBy({ it.boundingBox?.top ?: 0 }, { it.boundingBox?.left ?: 0 }))
                .map { it.text.trim() }
                .filter { it.isNotEmpty() }
        } catch (e: Exception) {
            Log.w(TAG, "OCR falló: ${e.message}")
            emptyList()
        } finally {
            // Only the scaled copy is recycled; the caller's bitmap is left alone.
            if (img !== bitmap) img.recycle()
        }
    }
}
