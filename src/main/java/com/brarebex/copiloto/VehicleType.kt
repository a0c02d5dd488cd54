/*
 * Supplies starting figures for each vehicle type. Each constant fills the first six Defaults
 * fields, and all constants share the defaults for living costs, renewal savings and work
 * schedule.
 */
package com.brarebex.copiloto

/** Tipo de vehículo con sus cifras típicas, base de EconomicsAjustes.defaults. */
enum class VehicleType(val defaults: Defaults) {
    /**
     * The positional order follows Defaults: km per litre, wear per km, maintenance per km, price,
     * years of life and monthly km.
     */
    SEDAN(Defaults(11.0, 0.020, 0.030, 12_000.0, 8.0, 4_000)),
    COMPACTO(Defaults(14.0, 0.015, 0.025, 9_000.0, 8.0, 4_000)),
    SUV(Defaults(8.0, 0.030, 0.040, 20_000.0, 8.0, 4_000)),
    VAN(Defaults(7.0, 0.035, 0.045, 22_000.0, 8.0, 4_000)),
    MOTO(Defaults(30.0, 0.010, 0.012, 2_500.0, 5.0, 3_500));

    data class Defaults(
        val kmPorLitro: Double,
        val desgasteUsdPorKm: Double,
        val mantenimientoUsdPorKm: Double,
        val precioVehiculoUsd: Double,
        val vidaUtilAnios: Double,
        val kmMensualesTotales: Int,
        val costoVidaMensualUsd: Double = 500.0,
        val ahorroRenovacionMensualUsd: Double = 100.0,
        val diasTrabajoMes: Int = 24,
        val horasTrabajoDia: Int = 10
    )

    /**
     * fromKey trims the key and ignores case, so " moto " gives MOTO.
     */
    companion object {
        /** Por nombre (SEDAN, MOTO…); cualquier otro valor, o null, da SEDAN. */
        fun fromKey(key: String?): VehicleType =
            values().firstOrNull { it.name.equals(key?.trim(), ignoreCase = true) } ?: SEDAN
    }
}

/** Servicio de mantenimiento: cada cuántos km toca y cuánto cuesta. */
data class ServicioMant(val nombre: String, val cadaKm: Int, val costoUsd: Double)
