package com.brarebex.copiloto

import android.content.Context
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.firestore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/**
 * Sincronía de VIAJE por cuenta.
 *
 *  - [push]  → sube SOLO eventos de viaje (trip_aceptado / trip_report) a la colección
 *              copiloto_users/{uid}/jornadas/_historial/eventos. El resto del log
 *              NO sube: eso queda local.
 *  - [pullYMezclar] → baja los eventos remotos y los FUSIONA en el log local
 *              (dedup), para que un login nuevo vea el histórico completo.
 *
 * Llave única de viaje = ts_ms + type (derivada de la línea JSON), marcador
 * incremental por aparato, batch writes en chunks de 400.
 */
object TripHistorySync {
    private const val TAG = "Copiloto/TripSync"
    private const val PREFS = "copiloto_trip_sync"
    private const val K_PUSH = "last_push_ms"
    private const val K_PULL = "last_pull_ms"
    /**
     * Stays under Firestore's limit of 500 writes per batch.
     */
    private const val BATCH = 400

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun eventosRef(uid: String): CollectionReference =
        Firebase.firestore.collection("copiloto_users").document(uid)
            .collection("jornadas").document("_historial").collection("eventos")

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // Extrae el "type" de un JSON de evento de viaje sin parsear todo el JSON.
    private fun tipoDeViaje(line: String): String? = when {
        // Plain substring match, so a line written with a space after the colon is not treated as
        // a trip event.
        line.contains("\"type\":\"trip_aceptado\"") -> "trip_aceptado"
        line.contains("\"type\":\"trip_report\"") -> "trip_report"
        else -> null
    }

    private fun tsDe(line: String): Long =
        try { JSONObject(line).optLong("ts_ms", 0L) } catch (e: Exception) { 0L }

    /** Push oportunista: dispara y olvida (no bloquea la UI). */
    fun pushAsync(ctx: Context) {
        val app = ctx.applicationContext
        // Catches Throwable so a failed push is only logged; the SupervisorJob keeps the scope
        // usable for later pushes.
        scope.launch { try { push(app) } catch (t: Throwable) { Log.w(TAG, "push falló: ${t.message}") } }
    }

    /** Sube un doc por evento para los eventos de viaje nuevos (ts_ms > último push). */
    internal suspend fun push(ctx: Context) {
        val uid = AuthManager.currentUid() ?: return
        val log: File = CaptureStore.logFile(ctx)
        if (!log.exists() || log.length() == 0L) return
        val lastPush = prefs(ctx).getLong(K_PUSH, 0L)

        val pendientes = ArrayList<Triple<Long, String, String>>() // ts, type, line
        log.forEachLine { line ->
            val type = tipoDeViaje(line) ?: return@forEachLine
            val ts = tsDe(line)
            // Lines with missing or unparseable ts_ms read as 0 and are never pushed.
            if (ts > lastPush) pendientes.add(Triple(ts, type, line))
        }
        if (pendientes.isEmpty()) return

        val col = eventosRef(uid)
        val device = DeviceId.id(ctx)
        var ultimoTs = lastPush
        for (chunk in pendientes.chunked(BATCH)) {
            val batch = Firebase.firestore.batch()
            for ((ts, type, line) in chunk) {
                batch.set(
                    col.document("${ts}_$type"),
                    mapOf("ts_ms" to ts, "type" to type, "line" to line, "device" to device),
                )
                if (ts > ultimoTs) ultimoTs = ts
            }
            batch.commit().await()
        }
        // The marker is saved only after every chunk commits. If one fails, the next push re-sends
        // everything, and the fixed doc ids make that harmless.
        prefs(ctx).edit().putLong(K_PUSH, ultimoTs).apply()
        Log.i(TAG, "push OK: ${pendientes.size} eventos de viaje")
    }

    /**
     * Baja eventos remotos y los mezcla en el log local (dedup). Devuelve true si
     * se fusionó al menos uno.
     */
    suspend fun pullYMezclar(ctx: Context): Boolean {
        return try {
            val uid = AuthManager.currentUid() ?: return false
            var lastPull = prefs(ctx).getLong(K_PULL, 0L)

            val snap = eventosRef(uid)
                .whereGreaterThan("ts_ms", lastPull)
                .orderBy("ts_ms")
                .get().await()
            if (snap.isEmpty) return false

            // Llaves locales ya existentes (dedup por ts_ms+type).
            val existentes = HashSet<String>()
            val log = CaptureStore.logFile(ctx)
            if (log.exists()) {
                log.forEachLine { line ->
                    val type = tipoDeViaje(line) ?: return@forEachLine
                    val ts = tsDe(line)
                    // Key format must match the remote doc id built in push, or dedup misses.
                    if (ts > 0) existentes.add("${ts}_$type")
                }
            }

            var fusionados = 0
            for (doc in snap.documents) {
                // Docs missing a field are skipped and do not advance the pull marker.
                val ts = doc.getLong("ts_ms") ?: continue
                val type = doc.getString("type") ?: continue
                val line = doc.getString("line") ?: continue
                // Advanced even for duplicates, so they are not fetched again.
                if (ts > lastPull) lastPull = ts
                val key = "${ts}_$type"
                if (key in existentes) continue
                CaptureStore.appendMerged(ctx, line)
                existentes.add(key)
                fusionados++
            }
            // Saved only after all appends. A failure mid-loop retries from the old marker, and
            // lines already in the log are skipped as existing.
            prefs(ctx).edit().putLong(K_PULL, lastPull).apply()
            Log.i(TAG, "pull: $fusionados viajes nuevos fusionados (de ${snap.size()} remotos)")
            fusionados > 0
        } catch (e: Exception) {
            Log.w(TAG, "pull falló: ${e.message}")
            false
        }
    }
}
