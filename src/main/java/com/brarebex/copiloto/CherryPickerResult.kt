/*
 * Holds everything calcular derives for one offer: the level, the cost breakdown, the rates, the
 * thresholds applied and the input legs echoed back.
 */
package com.brarebex.copiloto

data class CherryPickerResult(
    val nivel: SemaforoNivel,
    val ingresoUsd: Double,
    val netoUsd: Double,
    val combustibleUsd: Double,
    val desgasteUsd: Double,
    val mantenimientoUsd: Double,
    val horasEstimadas: Double,
    val usdPorHora: Double,
    val usdPorKm: Double,
    val kmTotal: Double,
    val metaHora: Double,
    val costoKm: Double,
    val umbralKm: Double,
    val pasaHora: Boolean,
    val pasaKm: Boolean,
    val paymentMethod: String,
    val combustiblePickupUsd: Double = 0.0,
    val pickupRatio: Double = 0.0,
    val pickupIneficiente: Boolean = false,
    val pickupKm: Double = 0.0,
    val pickupMin: Int = 0,
    val tripKm: Double = 0.0,
    val tripMin: Int = 0
)
