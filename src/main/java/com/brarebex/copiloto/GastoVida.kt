package com.brarebex.copiloto

/**
 * Gasto de vida del conductor: nombre, emoji y monto.
 */
data class GastoVida(val nombre: String, val emoji: String, val monto: Double)
