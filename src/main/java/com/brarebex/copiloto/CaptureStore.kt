package com.brarebex.copiloto

import android.content.Context
import org.json.JSONObject
import java.io.File

/**
 * El log de captura: un objeto JSON por línea en filesDir/capture_log.jsonl. Es la
 * memoria de la app (ofertas, viajes, jornadas, diagnósticos); TripLedger lo relee.
 */
object CaptureStore {

    private const val ARCHIVO = "capture_log.jsonl"
    private const val PREFS = "copiloto_capturas"
    private const val KEY_PAQUETES = "paquetes"
    private val PAQUETES_BASE = listOf("com.ridery.conductores", "com.yummyrides")
    private val lock = Any()

    fun logFile(ctx: Context): File = File(ctx.applicationContext.filesDir, ARCHIVO)

    /** Agrega el evento; sin `ts_ms` se sella con la hora actual (TripLedger lo exige). */
    fun append(ctx: Context, obj: JSONObject) {
        if (!obj.has("ts_ms")) obj.put("ts_ms", System.currentTimeMillis())
        appendMerged(ctx, obj.toString())
    }

    /** Agrega una línea tal cual llegó (p. ej. un evento bajado de la nube). */
    fun appendMerged(ctx: Context, line: String) {
        synchronized(lock) { logFile(ctx).appendText(line.trim() + "\n") }
    }

    /** Los últimos n eventos, el más nuevo primero; las líneas rotas se saltan. */
    fun recientes(ctx: Context, n: Int): List<JSONObject> {
        val f = logFile(ctx)
        if (!f.exists()) return emptyList()
        val lineas = synchronized(lock) { f.readLines() }
        return lineas.asReversed().asSequence()
            .mapNotNull { l -> runCatching { JSONObject(l) }.getOrNull() }
            .take(n).toList()
    }

    fun clear(ctx: Context) {
        synchronized(lock) { logFile(ctx).delete() }
    }

    /** Paquetes cuyas notificaciones se guardan en el log. */
    fun paquetes(ctx: Context): List<String> {
        val guardados = prefs(ctx).getStringSet(KEY_PAQUETES, null) ?: return PAQUETES_BASE
        return (PAQUETES_BASE + guardados.sorted()).distinct()
    }

    fun agregarPaquete(ctx: Context, pkg: String) {
        val p = pkg.trim()
        if (p.isEmpty()) return
        val actual = prefs(ctx).getStringSet(KEY_PAQUETES, emptySet())!!.toMutableSet()
        actual.add(p)
        prefs(ctx).edit().putStringSet(KEY_PAQUETES, actual).apply()
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
