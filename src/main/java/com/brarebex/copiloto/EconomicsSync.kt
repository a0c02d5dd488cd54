/*
 * Keeps the driver's economics settings in step with a per-user Firestore document, using
 * last-write-wins on a millisecond stamp. push reads the local settings and stamp from
 * EconomicsStore and writes them over the remote document, and pushAsync runs that on a background
 * scope. pullYAplicar fetches the document and merges it over the local settings, storing it with
 * the remote stamp, but only when that stamp is strictly newer than the local one. Both directions
 * need a signed-in uid and do nothing without one.
 */
package com.brarebex.copiloto

import android.content.Context
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.firestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Sync de [EconomicsAjustes] a la nube.
 *
 *   copiloto_users/{uid}/config/economics
 *
 * Estrategia LWW: el doc trae `updated_at_ms` (Long). En cada pull se
 * compara contra la copia local. La más reciente gana.
 */
object EconomicsSync {

    private const val TAG = "Copiloto/EcoSync"
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later pushAsync calls
     * still run. The IO dispatcher suits work that waits on the network and local storage.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun docRef(uid: String) =
        Firebase.firestore.collection("copiloto_users").document(uid)
            .collection("config").document("economics")

    /** Push asíncrono; los errores solo se registran en el log. */
    fun pushAsync(ctx: Context) {
        // The application context is captured so the coroutine does not hold on to the caller's
        // context, such as an activity, while the upload runs.
        val app = ctx.applicationContext
        scope.launch {
            // Catching Throwable keeps any failure inside this coroutine. Since nothing is
            // returned, the caller cannot tell success from failure.
            try { push(app) } catch (e: Throwable) {
                Log.w(TAG, "push falló: ${e.message}")
            }
        }
    }

    /** Push inmediato (suspendable). */
    suspend fun push(ctx: Context) {
        val uid = AuthManager.currentUid()
        if (uid == null) {
            Log.d(TAG, "push skip: sin sesión")
            return
        }
        val ajustes = EconomicsStore.load(ctx)
        val updatedAtMs = EconomicsStore.updatedAtMs(ctx)
        // set without merge options replaces the whole remote document, so fields that toMap does
        // not produce are removed there. The stored local stamp is sent instead of the current
        // time, so pullYAplicar on another device compares against the same stamp this device
        // holds.
        docRef(uid).set(ajustes.toMap(updatedAtMs)).await()
        Log.i(TAG, "push OK (updated_at_ms=$updatedAtMs)")
    }

    /**
     * Pull + merge LWW. Si la remota es más reciente que la local, la aplica y
     * persiste sin re-pushear. Devuelve true si SÍ hubo aplicación (la UI
     * puede refrescarse).
     */
    suspend fun pullYAplicar(ctx: Context): Boolean {
        return try {
            val uid = AuthManager.currentUid() ?: return false
            val doc = docRef(uid).get().await()
            if (!doc.exists()) return false
            // A document without the stamp counts as 0, so it never wins against a local stamp of
            // 0 or more.
            val remoteMs = (doc.getLong("updated_at_ms") ?: 0L)
            val localMs = EconomicsStore.updatedAtMs(ctx)
            // Ties keep the local copy. For example, remote 1500 with local 1500 skips, while
            // remote 1500 with local 1200 applies.
            if (remoteMs <= localMs) {
                Log.d(TAG, "pull skip: local al día (remote=$remoteMs, local=$localMs)")
                return false
            }
            // The current local settings are the base, so any field the remote document lacks
            // keeps its local value.
            val remoto = doc.toAjustes(EconomicsStore.load(ctx))
            // saveRemote=false: el dato vino de la nube, no lo re-subimos.
            EconomicsStore.save(ctx, remoto, remoteMs, saveRemote = false)
            Log.i(TAG, "pull aplicado (remote=$remoteMs > local=$localMs)")
            true
        } catch (e: Exception) {
            Log.w(TAG, "pull falló: ${e.message}")
            // Any exception, such as a failed read or a missing network, is reported to the caller
            // as nothing applied.
            false
        }
    }

    // ─── (de)serialización ───

    private fun EconomicsAjustes.toMap(updatedAtMs: Long): Map<String, Any?> = mapOf(
        "updated_at_ms"        to updatedAtMs,
        "updated_at"           to FieldValue.serverTimestamp(),
        "tipo"                 to tipoVehiculo.name,
        "km_por_litro"         to kmPorLitro,
        "precio_gasolina"      to precioGasolinaUsdLitro,
        "desgaste_km"          to desgasteUsdPorKm,
        "mant_km"              to mantenimientoUsdPorKm,
        "precio_vehiculo"      to precioVehiculoUsd,
        "vida_util_anios"      to vidaUtilAnios,
        "costo_vida"           to costoVidaMensualUsd,
        "ahorro_renovacion"    to ahorroRenovacionMensualUsd,
        "km_mes_totales"       to kmMensualesTotales,
        "dias_mes"             to diasTrabajoMes,
        "horas_dia"            to horasTrabajoDia,
        "meta_override"        to metaHoraOverrideUsd,
        "kml_auto"             to kmLAutoDetectEnabled,
        "km_actual"            to kmActualVehiculo,
        "solo_viajes"          to calcularSoloViajes,
        "overhead_min"         to overheadMinPorViaje,
        "gastos"               to gastosVida.map {
            // The short keys n, e and m are the ones toAjustes reads back. Renaming one side
            // without the other drops the value to its default on the next pull.
            mapOf("n" to it.nombre, "e" to it.emoji, "m" to it.monto)
        },
        "servicios"            to serviciosMant.map {
            // The keys n, k and c must match the ones read for service entries in toAjustes.
            mapOf("n" to it.nombre, "k" to it.cadaKm, "c" to it.costoUsd)
        },
    )

    /**
     * Builds settings from the remote document over base. Each scalar falls back to base when its
     * field is missing, and the stored Long counts are narrowed to Int.
     */
    private fun DocumentSnapshot.toAjustes(
        base: EconomicsAjustes,
    ): EconomicsAjustes {
        // Non-map entries are dropped and missing entry fields get defaults. For example, ["x",
        // {n: "Renta"}] yields one GastoVida("Renta", "💵", 0.0). An absent field, a non-list
        // value, or a list with no usable entries keeps base.gastosVida, so the remote side cannot
        // empty the list.
        val gastos = (get("gastos") as? List<*>)?.mapNotNull { m ->
            val map = m as? Map<*, *> ?: return@mapNotNull null
            GastoVida(
                nombre = map["n"]?.toString() ?: "Gasto",
                emoji  = map["e"]?.toString() ?: "💵",
                monto  = (map["m"] as? Number)?.toDouble() ?: 0.0,
            )
        }?.takeIf { it.isNotEmpty() } ?: base.gastosVida
        // Follows the same rules as gastos, using a 10_000 km interval when k is missing.
        val servicios = (get("servicios") as? List<*>)?.mapNotNull { m ->
            val map = m as? Map<*, *> ?: return@mapNotNull null
            ServicioMant(
                nombre  = map["n"]?.toString() ?: "Servicio",
                cadaKm  = (map["k"] as? Number)?.toInt() ?: 10_000,
                costoUsd = (map["c"] as? Number)?.toDouble() ?: 0.0,
            )
        }?.takeIf { it.isNotEmpty() } ?: base.serviciosMant
        return base.copy(
            tipoVehiculo                = VehicleType.fromKey(getString("tipo")),
            kmPorLitro                  = getDouble("km_por_litro") ?: base.kmPorLitro,
            precioGasolinaUsdLitro      = getDouble("precio_gasolina") ?: base.precioGasolinaUsdLitro,
            desgasteUsdPorKm            = getDouble("desgaste_km") ?: base.desgasteUsdPorKm,
            mantenimientoUsdPorKm       = getDouble("mant_km") ?: base.mantenimientoUsdPorKm,
            precioVehiculoUsd           = getDouble("precio_vehiculo") ?: base.precioVehiculoUsd,
            vidaUtilAnios               = getDouble("vida_util_anios") ?: base.vidaUtilAnios,
            costoVidaMensualUsd         = getDouble("costo_vida") ?: base.costoVidaMensualUsd,
            ahorroRenovacionMensualUsd  = getDouble("ahorro_renovacion") ?: base.ahorroRenovacionMensualUsd,
            kmMensualesTotales          = getLong("km_mes_totales")?.toInt() ?: base.kmMensualesTotales,
            diasTrabajoMes              = getLong("dias_mes")?.toInt() ?: base.diasTrabajoMes,
            horasTrabajoDia             = getLong("horas_dia")?.toInt() ?: base.horasTrabajoDia,
            metaHoraOverrideUsd         = getDouble("meta_override") ?: base.metaHoraOverrideUsd,
            kmLAutoDetectEnabled        = getBoolean("kml_auto") ?: base.kmLAutoDetectEnabled,
            kmActualVehiculo            = getLong("km_actual")?.toInt() ?: base.kmActualVehiculo,
            calcularSoloViajes          = getBoolean("solo_viajes") ?: base.calcularSoloViajes,
            overheadMinPorViaje         = getDouble("overhead_min") ?: base.overheadMinPorViaje,
            gastosVida                  = gastos,
            serviciosMant               = servicios,
        )
    }
}
