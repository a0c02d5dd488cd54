package com.brarebex.copiloto

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ajustes de economía del conductor en prefs (un JSON con todos los campos) y la hora
 * de su última edición, que EconomicsSync usa para decidir quién gana (LWW).
 */
object EconomicsStore {
    private const val TAG = "Copiloto/EcoStore"
    private const val PREFS = "copiloto_economics"
    private const val KEY_AJUSTES = "ajustes_v1"
    private const val KEY_UPDATED_AT = "updated_at_ms"
    private const val KEY_ODOMETRO_RESTO = "odometro_resto_km"

    /** Los ajustes guardados; hasta que se guarde algo, los de fábrica (sedán). */
    fun load(ctx: Context): EconomicsAjustes {
        val raw = prefs(ctx).getString(KEY_AJUSTES, null) ?: return EconomicsAjustes.defaults()
        return try {
            desdeJson(JSONObject(raw))
        } catch (e: Exception) {
            Log.w(TAG, "ajustes ilegibles, se usan los de fábrica: ${e.message}")
            EconomicsAjustes.defaults()
        }
    }

    /** Guarda los ajustes; con saveRemote los sube a la nube (no cuando vienen de ella). */
    fun save(
        ctx: Context,
        ajustes: EconomicsAjustes,
        updatedAtMs: Long = System.currentTimeMillis(),
        saveRemote: Boolean = true
    ) {
        prefs(ctx).edit()
            .putString(KEY_AJUSTES, aJson(ajustes).toString())
            .putLong(KEY_UPDATED_AT, updatedAtMs)
            .apply()
        if (saveRemote) EconomicsSync.pushAsync(ctx)
    }

    /** Hora de la última edición guardada; 0 si nunca se guardó. */
    fun updatedAtMs(ctx: Context): Long = prefs(ctx).getLong(KEY_UPDATED_AT, 0L)

    /** Suma los km de una jornada al odómetro; las fracciones se guardan para la siguiente. */
    fun sumarKmAlOdometro(ctx: Context, km: Double) {
        if (!(km > 0.0)) return
        val a = load(ctx)
        val total = a.kmActualVehiculo + prefs(ctx).getFloat(KEY_ODOMETRO_RESTO, 0f) + km
        val enteros = total.toInt()
        prefs(ctx).edit().putFloat(KEY_ODOMETRO_RESTO, (total - enteros).toFloat()).apply()
        save(ctx, a.copy(kmActualVehiculo = enteros))
        Log.i(TAG, "odómetro: +%.1f km → %d km".format(km, enteros))
    }

    private fun aJson(a: EconomicsAjustes): JSONObject = JSONObject().apply {
        put("tipo", a.tipoVehiculo.name)
        put("km_por_litro", a.kmPorLitro)
        put("precio_gasolina", a.precioGasolinaUsdLitro)
        put("desgaste_km", a.desgasteUsdPorKm)
        put("mant_km", a.mantenimientoUsdPorKm)
        put("precio_vehiculo", a.precioVehiculoUsd)
        put("vida_util_anios", a.vidaUtilAnios)
        put("costo_vida", a.costoVidaMensualUsd)
        put("ahorro_renovacion", a.ahorroRenovacionMensualUsd)
        put("km_mes_totales", a.kmMensualesTotales)
        put("dias_mes", a.diasTrabajoMes)
        put("horas_dia", a.horasTrabajoDia)
        put("meta_override", a.metaHoraOverrideUsd)
        put("kml_auto", a.kmLAutoDetectEnabled)
        put("kml_auto_valor", a.kmLAutoDetectado)
        put("km_actual", a.kmActualVehiculo)
        put("solo_viajes", a.calcularSoloViajes)
        put("overhead_min", a.overheadMinPorViaje)
        put("gastos", JSONArray().apply {
            for (g in a.gastosVida) put(JSONObject().put("n", g.nombre).put("e", g.emoji).put("m", g.monto))
        })
        put("servicios", JSONArray().apply {
            for (s in a.serviciosMant) put(JSONObject().put("n", s.nombre).put("k", s.cadaKm).put("c", s.costoUsd))
        })
    }

    /** Un campo que falte toma el valor de fábrica del tipo guardado. */
    private fun desdeJson(o: JSONObject): EconomicsAjustes {
        val b = EconomicsAjustes.defaults(VehicleType.fromKey(o.optString("tipo")))
        val gastos = o.optJSONArray("gastos")?.let { arr ->
            (0 until arr.length()).map { i ->
                val g = arr.getJSONObject(i)
                GastoVida(g.optString("n", "Gasto"), g.optString("e", "💵"), g.optDouble("m", 0.0))
            }
        } ?: b.gastosVida
        val servicios = o.optJSONArray("servicios")?.let { arr ->
            (0 until arr.length()).map { i ->
                val s = arr.getJSONObject(i)
                ServicioMant(s.optString("n", "Servicio"), s.optInt("k", 10_000), s.optDouble("c", 0.0))
            }
        } ?: b.serviciosMant
        return b.copy(
            kmPorLitro = o.optDouble("km_por_litro", b.kmPorLitro),
            precioGasolinaUsdLitro = o.optDouble("precio_gasolina", b.precioGasolinaUsdLitro),
            desgasteUsdPorKm = o.optDouble("desgaste_km", b.desgasteUsdPorKm),
            mantenimientoUsdPorKm = o.optDouble("mant_km", b.mantenimientoUsdPorKm),
            precioVehiculoUsd = o.optDouble("precio_vehiculo", b.precioVehiculoUsd),
            vidaUtilAnios = o.optDouble("vida_util_anios", b.vidaUtilAnios),
            costoVidaMensualUsd = o.optDouble("costo_vida", b.costoVidaMensualUsd),
            ahorroRenovacionMensualUsd = o.optDouble("ahorro_renovacion", b.ahorroRenovacionMensualUsd),
            kmMensualesTotales = o.optInt("km_mes_totales", b.kmMensualesTotales),
            diasTrabajoMes = o.optInt("dias_mes", b.diasTrabajoMes),
            horasTrabajoDia = o.optInt("horas_dia", b.horasTrabajoDia),
            metaHoraOverrideUsd = o.optDouble("meta_override", b.metaHoraOverrideUsd),
            kmLAutoDetectEnabled = o.optBoolean("kml_auto", b.kmLAutoDetectEnabled),
            kmLAutoDetectado = o.optDouble("kml_auto_valor", b.kmLAutoDetectado),
            kmActualVehiculo = o.optInt("km_actual", b.kmActualVehiculo),
            calcularSoloViajes = o.optBoolean("solo_viajes", b.calcularSoloViajes),
            overheadMinPorViaje = o.optDouble("overhead_min", b.overheadMinPorViaje),
            gastosVida = gastos,
            serviciosMant = servicios,
        )
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
