package com.brarebex.copiloto

import android.content.Context
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.firestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Motor de sincronizacion. Dos direcciones:
 *
 *  - [push]      — sube MIS totales de hoy a
 *                  copiloto_users/{uid}/jornadas/{hoy}/dispositivos/{deviceId}.
 *  - [pullOtros] — lee los totales de los DEMAS dispositivos y los cachea
 *                  localmente.
 *
 * "Hoy" para sincronizar = la fecha del calendario (yyyy-MM-dd).
 */
object JornadaSync {

    private const val TAG = "Copiloto/JornadaSync"
    private const val PREFS = "copiloto_jornada_sync"
    private const val KEY_CACHE = "otros_cache_json"

    /**
     * SupervisorJob keeps one failed push from cancelling the scope, so later pushAsync calls
     * still launch. IO suits the network waits.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Locale.US keeps the digits ASCII, so the date matches between document ids and the cache on
     * every device locale. Each use gets its own formatter: SimpleDateFormat is not thread-safe.
     */
    private val dayFmt get() = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Fecha "hoy" para sincronizar: la del calendario. */
    private fun hoy(): String = dayFmt.format(Date())

    private fun dispositivosRef(uid: String, fecha: String): CollectionReference =
        Firebase.firestore.collection("copiloto_users").document(uid)
            .collection("jornadas").document(fecha)
            .collection("dispositivos")

    /** Push en background (fire & forget). */
    fun pushAsync(ctx: Context) {
        // Application context, so the coroutine never holds on to an Activity.
        val appCtx = ctx.applicationContext
        scope.launch {
            // Any failure is only logged; the caller never learns whether the push landed.
            try { push(appCtx) } catch (t: Throwable) {
                Log.w(TAG, "push falló: ${t.message}")
            }
        }
    }

    /** Publica mis totales de hoy. Suspendida. No-op si no hay sesion. */
    suspend fun push(ctx: Context) {
        // No signed-in user or no snapshot means nothing is written.
        val uid = AuthManager.currentUid() ?: return
        val snap = JourneyTracker.snapshot() ?: return
        val fecha = hoy()
        val datos = mapOf(
            "device_id" to DeviceId.id(ctx),
            "device_nombre" to DeviceId.telefonoNombre(ctx),
            "fecha_dia" to fecha,
            "ingreso_bruto_usd" to snap.ingresoBrutoUsd,
            "km_total" to snap.kmTotal,
            "horas_conectado" to snap.horasConectado,
            "num_aceptadas" to snap.numAceptadas,
            "num_ofertas" to snap.numOfertas,
            "updated_at" to FieldValue.serverTimestamp(),
            "updated_at_ms" to System.currentTimeMillis()
        )
        // The document id is this device's id, and set() replaces the whole document. Each phone
        // overwrites only its own entry, and pullOtros skips it by this same id.
        dispositivosRef(uid, fecha).document(DeviceId.id(ctx)).set(datos).await()
        Log.i(TAG, "push OK ($fecha · \$%.2f)".format(snap.ingresoBrutoUsd))
    }

    /** Trae los dispositivos de hoy, EXCLUYENDO mi propio device_id, y
     *  actualiza la cache. Devuelve null si algo falla. */
    suspend fun pullOtros(ctx: Context): OtrosHoy? {
        return try {
            val uid = AuthManager.currentUid() ?: return null
            val miId = DeviceId.id(ctx)
            val fecha = hoy()
            val snap = dispositivosRef(uid, fecha).get().await()
            var total = 0.0
            var km = 0.0
            var aceptadas = 0
            val lista = mutableListOf<DispositivoResumen>()
            for (doc in snap.documents) {
                if (doc.id == miId) continue   // no me incluyo a mi mismo
                // Missing fields count as zero. num_aceptadas is read as a Long and narrowed to
                // Int.
                val ingreso = doc.getDouble("ingreso_bruto_usd") ?: 0.0
                total += ingreso
                km += doc.getDouble("km_total") ?: 0.0
                aceptadas += (doc.getLong("num_aceptadas") ?: 0L).toInt()
                lista.add(DispositivoResumen(
                    nombre = doc.getString("device_nombre") ?: "Otro teléfono",
                    ingresoBrutoUsd = ingreso))
            }
            // With no other phones this still builds a zero total and an empty list, and caches
            // it.
            val otros = OtrosHoy(fecha, total, km, aceptadas, lista)
            guardarCache(ctx, otros)
            Log.i(TAG, "pull OK: ${lista.size} otros teléfonos · \$%.2f".format(total))
            otros
        } catch (e: Exception) {
            // Sin red, permisos o doc inexistente → sin "otros" por ahora.
            Log.w(TAG, "pull falló: ${e.message}")
            null
        }
    }

    /** Lee la cache local de "otros" para la fecha de hoy (sin red). */
    fun otrosHoy(ctx: Context): OtrosHoy {
        val vacio = OtrosHoy(hoy(), 0.0, 0.0, 0, emptyList())
        val raw = prefs(ctx).getString(KEY_CACHE, null) ?: return vacio
        return try {
            val o = JSONObject(raw)
            // A cache from an earlier day gives zeros, so yesterday's totals vanish after midnight
            // even without a new pull.
            if (o.optString("fecha_dia") != hoy()) return vacio  // cache de otro día
            val arr = o.optJSONArray("dispositivos") ?: JSONArray()
            val lista = (0 until arr.length()).map { i ->
                val d = arr.getJSONObject(i)
                DispositivoResumen(d.optString("n", "Otro teléfono"),
                    d.optDouble("i", 0.0))
            }
            // Top-level totals come from the stored sums, not from adding up the list again.
            OtrosHoy(hoy(), o.optDouble("ingreso", 0.0), o.optDouble("km", 0.0),
                o.optInt("aceptadas", 0), lista)
        } catch (e: Exception) { vacio }
    }

    private fun guardarCache(ctx: Context, otros: OtrosHoy) {
        val arr = JSONArray()
        otros.dispositivos.forEach {
            arr.put(JSONObject().put("n", it.nombre).put("i", it.ingresoBrutoUsd))
        }
        val o = JSONObject()
            .put("fecha_dia", otros.fecha)
            .put("ingreso", otros.ingresoBrutoUsd)
            .put("km", otros.kmTotal)
            .put("aceptadas", otros.numAceptadas)
            .put("dispositivos", arr)
        // apply() writes in the background. The keys "n" and "i" must match what otrosHoy reads.
        prefs(ctx).edit().putString(KEY_CACHE, o.toString()).apply()
    }
}
