/*
 * Offer data read by calcular; minutes are whole, kilometres fractional.
 */
package com.brarebex.copiloto

data class CherryPickerInput(
    val precioUsd: Double,
    val pickupKm: Double,
    val pickupMin: Int,
    val tripKm: Double,
    val tripMin: Int,
    val paymentMethod: String
)
