package com.brarebex.copiloto

// ─────────────────────────────────────────────────────────────────
// Máquina de estados a partir de los textos de pantalla de Ridery:
//
//  IDLE                  → ningún marcador reconocido
//  OFFER_VISIBLE         → "Podrás deslizar en..." o card de oferta (OfferParser)
//  EN_CAMINO_AL_PICKUP   → "Busca al cliente en..." / "Lleva al cliente a..."
//  LLEGO_AL_PICKUP       → "Pasajero a bordo" / "Desliza para iniciar viaje"
//  EN_VIAJE              → "Desliza para finalizar viaje"
//  COMPLETADO            → "Completaste el viaje" / "Califica al pasajero"
//  CANCELADO             → Pantallas de viaje cancelado
//
// La prioridad de los checks es importante: un texto puede contener
// varios keywords a la vez (p.ej. "Completaste el viaje" + "Tu opinión"),
// y el primer grupo que coincide decide el estado.
// ─────────────────────────────────────────────────────────────────
object TripStateDetector {

    // ── Disparadores de COMPLETADO ───────────────────────────────
    // Incluye también las pantallas de validación del monto en efectivo.
    private val K_COMPLETADO = listOf(
        // Calificación del viaje
        "completaste el viaje", "tu ganancia es de",
        "calificar al pasajero", "califica al pasajero",
        "califica a tu pasajero",
        "califica el viaje", "califica el pasajero",
        "califica el servicio", "califícanos",
        "califica tu experiencia", "deja una calificación",
        "envía calificación", "envíanos tu calificación",
        "¿cómo estuvo el viaje", "¿cómo fue el pasajero",
        "¿cómo te trataron", "¿cómo te atendi",
        "tu opinión nos importa",
        // Validación del monto en efectivo
        "valida el monto que recibiste",
        "valida el monto",
        "mejoramos la validación de efectivo",
        "ver detalles del viaje"
    )

    // ── EN_VIAJE ─────────────────────────────────────────────────
    private val K_EN_VIAJE_BOTON = listOf(
        "desliza para finalizar viaje",
        "finalizando viaje",
        "desliza para finalizar",
        "finalizar carrera", "terminar viaje", "terminar carrera"
    )

    // Panel de destino; se clasifica como EN_CAMINO_AL_PICKUP
    // solo si ningún otro grupo coincidió antes.
    private val K_PANEL_VIAJE = listOf(
        "lleva al cliente a",
        "lleva a ",
        "destino del cliente", "destino del pasajero",
        "llegar al destino", "ir al destino"
    )

    // ── LLEGO_AL_PICKUP ──────────────────────────────────────────
    private val K_LLEGO_PICKUP_MARCADORES = listOf(
        "llegaste",
        "desliza para iniciar viaje",
        "desliza para iniciar",
        "iniciar viaje",
        "iniciar carrera",
        "iniciando viaje",
        "comenzar viaje",
        "comenzar carrera",
        "deslizar para iniciar",

        // Confirmaciones de abordaje
        "pasajero a bordo",
        "el cliente está en el vehículo",
        "el pasajero está a bordo",
        "confirmar abordaje",
        "confirma abordaje",
        "esperando al cliente",
        "esperando al pasajero",
        "llegaste al punto de recogida",
        "has llegado al punto"
    )

    // ── CANCELADO ────────────────────────────────────────────────
    private val K_CANCELADO = listOf(
        "viaje cancelado", "carrera cancelada",
        "el cliente canceló", "el pasajero canceló",
        "tu viaje actual ha sido cancelado",
        "el viaje fue cancelado",
        "cancelación confirmada",
        "lamentamos que hayas cancelado"
    )

    // ── EN_CAMINO_AL_PICKUP ──────────────────────────────────────
    private val K_EN_CAMINO = listOf(
        "busca al cliente en",
        "busca a ",
        // Pantalla de validación de efectivo
        "solicita el efectivo antes de iniciar",
        "solicita el efectivo",
        "desliza para validar efectivo",
        "valida el efectivo",
        "desliza para comenzar",
        "desliza cuando llegues",
        "comenzando viaje"
    )

    // ── Indicadores de Ridery conectado / fuera de línea ─────────
    private val K_RIDERY_IDLE = listOf(
        "estás conectado en ridery",
        "estamos buscando viajes",
        "desliza para desconectarte",
        "desliza para conectarte",
        "estás fuera de línea"
    )

    // ── Card de oferta visible (cuenta regresiva para aceptar) ───
    private val K_OFFER_PENDIENTE = listOf(
        "podrás deslizar en", "podrás aceptar en"
    )

    // ── ID del viaje (6 o más dígitos tras "ID" / "ID de viaje") ──
    private val TRIP_ID_REGEX = Regex(
        """\bID(?:\s+de\s+viaje)?\s*:?\s*(\d{6,})""",
        RegexOption.IGNORE_CASE
    )

    fun detect(texts: List<String>): TripState {
        if (texts.isEmpty()) return TripState.IDLE
        // No needle contains "|", so no keyword can be assembled from words of two different
        // texts. Needles are all lowercase, so matching is effectively case-insensitive.
        val joined = texts.joinToString(" | ").lowercase()

        // Si aparece "Navegar" o "SOS" no se reporta OFFER_VISIBLE.
        val excluirOfertaPorNav = texts.any { it.equals("Navegar", true) || it.equals("SOS", true) }

        // The first matching group wins, so CANCELADO beats COMPLETADO, and COMPLETADO's "valida
        // el monto" beats EN_CAMINO's "valida el efectivo" on the same screen.
        if (matchAny(joined, K_CANCELADO)) return TripState.CANCELADO
        if (matchAny(joined, K_COMPLETADO)) return TripState.COMPLETADO
        // A pending countdown outranks the trip-phase groups below, unless a "Navegar" or "SOS"
        // element is present.
        if (!excluirOfertaPorNav && matchAny(joined, K_OFFER_PENDIENTE)) return TripState.OFFER_VISIBLE

        if (matchAny(joined, K_EN_VIAJE_BOTON)) return TripState.EN_VIAJE
        if (matchAny(joined, K_LLEGO_PICKUP_MARCADORES)) return TripState.LLEGO_AL_PICKUP
        if (matchAny(joined, K_EN_CAMINO)) return TripState.EN_CAMINO_AL_PICKUP
        if (matchAny(joined, K_PANEL_VIAJE)) return TripState.EN_CAMINO_AL_PICKUP

        // OfferParser runs last and only when no keyword group matched.
        if (!excluirOfertaPorNav && OfferParser.isOffer(texts)) return TripState.OFFER_VISIBLE

        return TripState.IDLE
    }

    fun isRideryConectado(texts: List<String>): Boolean {
        if (texts.isEmpty()) return false
        val joined = texts.joinToString(" | ").lowercase()
        // Needs a connected or offline marker, but any "fuera de línea" vetoes it. A screen
        // showing "estás fuera de línea" therefore returns false.
        return matchAny(joined, K_RIDERY_IDLE) &&
               "fuera de línea" !in joined
    }

    fun extractTripId(texts: List<String>): String? {
        if (texts.isEmpty()) return null
        // Not lowercased because the regex ignores case. Only the first match counts: "ID de
        // viaje: 1234567" gives "1234567", while a 5-digit ID gives null.
        val joined = texts.joinToString(" ")
        return TRIP_ID_REGEX.find(joined)?.groupValues?.get(1)
    }

    /**
     * Only 1–3 digit counts are accepted, so 1000 or more trips are never found.
     */
    private val NUM_REGEX = Regex("""^\d{1,3}$""")
    /**
     * Requires a leading "$", at most 5 integer digits and an optional "." or "," decimal part.
     */
    private val MONTO_REGEX = Regex("""^\$\d{1,5}([.,]\d{1,2})?$""")

    /** Cuenta diaria de Ridery: viajes completados y ganancia en USD. */
    data class RideryDayCounter(val viajes: Int, val gananciaUsd: Double)

    /**
     * Extrae la cuenta diaria de Ridery del bloque "Viajes completados /
     * Ganancia de viajes": toma el primer número suelto y el primer monto
     * $X.XX que aparecen después del último de ambos encabezados.
     */
    fun parseRideryCounter(texts: List<String>): RideryDayCounter? {
        val idxViajesHdr = texts.indexOfFirst { it.equals("Viajes completados", true) }
        val idxGananciaHdr = texts.indexOfFirst { it.equals("Ganancia de viajes", true) }
        if (idxViajesHdr < 0 || idxGananciaHdr < 0) return null
        // Searches after whichever header comes later, and returns null unless both headers, a
        // count and an amount exist. "$12,50" becomes 12.5.
        val afterHdrs = texts.drop(maxOf(idxViajesHdr, idxGananciaHdr) + 1)
        val viajes = afterHdrs.firstOrNull { NUM_REGEX.matches(it) }?.toIntOrNull() ?: return null
        val gananciaStr = afterHdrs.firstOrNull { MONTO_REGEX.matches(it) } ?: return null
        val gananciaUsd = gananciaStr.removePrefix("$").replace(",", ".").toDoubleOrNull() ?: return null
        return RideryDayCounter(viajes, gananciaUsd)
    }

    /**
     * Plain substring test: "llegaste" also matches "llegaste al punto de recogida", and "lleva a
     * " matches any "lleva a" followed by a space or the separator.
     */
    private fun matchAny(haystack: String, needles: List<String>): Boolean =
        needles.any { it in haystack }
}
