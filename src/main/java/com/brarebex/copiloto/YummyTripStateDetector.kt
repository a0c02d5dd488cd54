/*
 * Classifies on-screen text lines into a Yummy trip state by lowercasing and joining them, then
 * checking the keyword lists in a fixed order. The first list with any substring match decides the
 * state. The lists are read-only and `detect` keeps no state between calls.
 */
package com.brarebex.copiloto

/**
 * Detecta el estado del viaje Yummy a partir de líneas de texto.
 * Prioridad: CANCELADO > COMPLETADO > ACEPTADA > EN_VIAJE > OFERTA_ENVIADA.
 */
object YummyTripStateDetector {

    private val K_ACEPTADA = listOf(
        "tu oferta fue aceptada",
        "oferta aceptada por el",
        "puedes dirigirte a la ubicaci",
        "dirigirte a la ubicaci",
        "buscando a:",
        "presiona cuando empieces"
    )
    private val K_EN_VIAJE = listOf(
        "llevando a:",
        "presiona dos veces cuando finalices",
        "presiona dos veces"
    )
    private val K_OFERTA_ENVIADA = listOf(
        "esperando respuesta del usuario",
        "la oferta está siendo revisada",
        "siendo revisada por el"
    )
    private val K_COMPLETADO = listOf(
        "completaste el viaje",
        "viaje completado",
        "resumen del viaje",
        "califica a tu pasajero",
        "califica al pasajero"
    )
    private val K_CANCELADO = listOf(
        "viaje cancelado",
        "el viaje fue cancelado",
        "se canceló el viaje",
        "el pasajero canceló"
    )

    fun detect(lineas: List<String>): YummyTripState {
        // Empty input returns OTRO at once, and lines that match no keyword reach the same result
        // through else.
        if (lineas.isEmpty()) return YummyTripState.OTRO
        // Joining lets one substring search cover every line. No keyword contains the separator,
        // so none can match text split across two lines. Keywords are already lowercase, so
        // matching ignores input case.
        val norm = lineas.joinToString(" | ") { it.lowercase() }
        return when {
            // Branch order sets the priority: lines holding both "resumen del viaje" and "llevando
            // a:" give COMPLETADO, not EN_VIAJE.
            K_CANCELADO.any { norm.contains(it) } -> YummyTripState.CANCELADO
            K_COMPLETADO.any { norm.contains(it) } -> YummyTripState.COMPLETADO
            K_ACEPTADA.any { norm.contains(it) } -> YummyTripState.ACEPTADA_EN_CAMINO
            K_EN_VIAJE.any { norm.contains(it) } -> YummyTripState.EN_VIAJE
            K_OFERTA_ENVIADA.any { norm.contains(it) } -> YummyTripState.OFERTA_ENVIADA
            else -> YummyTripState.OTRO
        }
    }
}
