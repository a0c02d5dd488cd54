package com.brarebex.copiloto

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Bitácora de diagnóstico en texto (filesDir/diag_log.txt), aparte del log de captura. */
object DiagLog {
    private const val TAG = "Copiloto/Diag"
    private const val MAX_BYTES = 512L * 1024L
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private val lock = Any()

    fun file(ctx: Context): File = File(ctx.applicationContext.filesDir, "diag_log.txt")

    fun log(ctx: Context, tag: String, msg: String) {
        Log.i(TAG, "[$tag] $msg")
        runCatching {
            synchronized(lock) {
                val f = file(ctx)
                // Al pasar el tope, el archivo viejo queda como .1 y se empieza otro.
                if (f.length() > MAX_BYTES) f.renameTo(File(f.parentFile, f.name + ".1"))
                f.appendText("${fmt.format(Date())} [$tag] $msg\n")
            }
        }
    }
}
