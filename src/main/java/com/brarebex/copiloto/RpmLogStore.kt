package com.brarebex.copiloto

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONObject
import java.io.File

/**
 * Índice RPM/tiempo persistente para el dashboard. Append-only JSONL en filesDir.
 *
 * Un punto por cada muestra válida (≤0 o >16000 se descartan).
 *
 * Sesión = runs separados por más de 15s sin muestras. No persistimos el run actual
 * como objeto aparte — los samples ya son la fuente de verdad.
 */
object RpmLogStore {

    private const val TAG = "Copiloto/RpmLog"
    private const val FILE = "rpm_log.jsonl"

    // Cap de tamaño: 4 MB. Cuando se excede, se retiene la mitad reciente.
    private const val MAX_BYTES = 4L * 1024 * 1024

    /** Gap de tiempo sin muestras que separa una sesión de la siguiente. */
    private const val SESSION_GAP_MS = 15_000L

    private val lock = Any()



    private fun file(ctx: Context) = File(ctx.filesDir, FILE)

    /**
     * Append de una muestra {tsEpochMs, rpm} como una línea JSON. Cada 500 appends
     * se revisa el tamaño del archivo.
     */
    fun record(ctx: Context, tsMs: Long, rpm: Double) {
        if (rpm <= 0 || rpm > 16000) return

        // The rpm is truncated, so 812.9 is stored as 812. The line holds only numbers, so it
        // needs no escaping.
        val line = "{\"t\":$tsMs,\"r\":${rpm.toInt()}}\n"

        synchronized(lock) {
            try {
                file(ctx.applicationContext).appendText(line)
            } catch (e: Exception) {
                Log.w(TAG, "append falló: ${e.message}")
                return
            }
            // The size is checked only every 500 appends, so the file can grow past MAX_BYTES by
            // up to 499 lines before it is pruned.
            if (++appendsSinceSizeCheck >= 500) {
                appendsSinceSizeCheck = 0
                podarSiHaceFalta(ctx.applicationContext)
            }
        }
    }

    /** Conteo de appends desde el último chequeo de tamaño. */
    private var appendsSinceSizeCheck = 0

    /**
     * Si el archivo supera [MAX_BYTES], se queda con la mitad más reciente.
     */
    private fun podarSiHaceFalta(ctx: Context) {
        try {
            val f = file(ctx)
            if (!f.exists() || f.length() <= MAX_BYTES) return
            val todas = f.readLines()
            // This keeps the newer half by line count, not by bytes. With an odd count the extra
            // line is kept: 7 lines keep indices 3..6.
            val recientes = todas.subList(todas.size / 2, todas.size)
            f.writeText(recientes.joinToString("\n", postfix = "\n"))
            Log.i(TAG, "podado: ${todas.size} → ${recientes.size} muestras")
        } catch (e: Exception) {
            Log.w(TAG, "podar falló: ${e.message}")
        }
    }

    /**
     * Lee todo el archivo, reconstruye [tsMs, rpm] por línea y agrupa en sesiones
     * cuando hay un gap de más de 15s entre muestras.
     */
    fun readSessions(ctx: Context): List<Session> {
        // Parsing happens under the lock so that record or pruning cannot rewrite the file
        // mid-read. Grouping then works on the local list outside the lock.
        val raw = synchronized(lock) {
            val f = file(ctx.applicationContext)
            if (!f.exists()) return emptyList()
            try {
                // A line that fails to parse (cut off by a kill mid-append or mid-prune) is
                // skipped; the other samples are kept.
                f.readLines().mapNotNull { line ->
                    if (line.isBlank()) return@mapNotNull null
                    runCatching {
                        val o = JSONObject(line)
                        Sample(o.getLong("t"), o.getInt("r"))
                    }.getOrNull()
                }
            } catch (e: Exception) {
                Log.w(TAG, "lectura falló: ${e.message}")
                return emptyList()
            }
        }
        if (raw.isEmpty()) return emptyList()

        val sessions = mutableListOf<Session>()
        var current = mutableListOf<Sample>()

        for (sample in raw) {
            // Samples are grouped in file order, not sorted. A sample whose timestamp is earlier
            // than the previous one gives a negative gap, so it stays in the current session.
            if (current.isNotEmpty() && sample.t - current.last().t > SESSION_GAP_MS) {
                sessions.add(Session(current.first().t, current))
                current = mutableListOf()
            }
            current.add(sample)
        }
        if (current.isNotEmpty())
            sessions.add(Session(current.first().t, current))

        return sessions
    }

    fun clear(ctx: Context) {
        synchronized(lock) {
            try {
                file(ctx.applicationContext).delete()
            } catch (_: Exception) {}
            appendsSinceSizeCheck = 0
        }
    }

    // --- Configuración de la pestaña RPM (umbral punteado + modo foco) ---

    private const val PREFS = "copiloto_rpm"
    private const val KEY_THRESHOLD = "threshold_rpm"
    private const val KEY_FOCUS = "focus_mode"
    const val DEFAULT_THRESHOLD_RPM = 550

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun thresholdRpm(ctx: Context): Int = prefs(ctx).getInt(KEY_THRESHOLD, DEFAULT_THRESHOLD_RPM)

    /**
     * Only the setter clamps the value: 20 is stored as 100 and 9000 as 5000.
     */
    fun setThresholdRpm(ctx: Context, value: Int) =
        prefs(ctx).edit().putInt(KEY_THRESHOLD, value.coerceIn(100, 5000)).apply()

    fun isFocusMode(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_FOCUS, false)

    fun setFocusMode(ctx: Context, on: Boolean) = prefs(ctx).edit().putBoolean(KEY_FOCUS, on).apply()

    // --- Modelos ---

    data class Sample(val t: Long, val rpm: Int)

    /**
     * [Session] ordenada cronológicamente.
     * [durationMs] = samples.last().t - samples.first().t (0 si no hay samples).
     */
    data class Session(
        val startMs: Long,
        val samples: List<Sample>,
    ) {
        val durationMs: Long get() = if (samples.isEmpty()) 0L else samples.last().t - samples.first().t
    }
}
