package com.brarebex.copiloto

/** Nivel del semáforo de una oferta, con el emoji y el texto que muestra la tarjeta. */
enum class SemaforoNivel(val emoji: String, val labelEs: String) {
    VERDE("🟢", "Verde"),
    AMARILLO("🟡", "Amarillo"),
    ROJO("🔴", "Rojo"),
    ORO("🥇", "Oro"),
    DIAMANTE("💎", "Diamante")
}
