package com.brarebex.copiloto

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parser de ofertas de Ridery Conductores a partir de la lista de textos crudos
 * de la pantalla.
 *
 * Reconoce dos formatos:
 *  - Formato A: distancias del tipo "A N min · X km de cliente".
 *  - Formato B: distancias del tipo "N minutos · X km", con posibles paradas.
 */
object OfferParser {

    private const val SEP = """\s*[^\d\n]{0,3}\s*"""

    private val regexTripId = Regex("""\bID\s+(\d{4,})""")
    private val regexDistTiempoA = Regex(
        """A\s*(\d+)\s*min\s*[^\d\n]{0,3}\s*([\d.]+)\s*km\w?\s+de\s+cliente""",
        RegexOption.IGNORE_CASE
    )
    private val regexDistTiempoB = Regex(
        """([\d.]+)\s+minutos?\s*[^\d\n]{0,3}\s*([\d.]+)\s+kms?\b""",
        RegexOption.IGNORE_CASE
    )
    private val regexPrecio = Regex("""\$\s*([\d.,]+)""")
    private val regexRating = Regex("""^[1-5]\.\d$""")

    // Timer del botón Aceptar, en dos formas:
    //   - "Podrás aceptar en N seg"
    //   - "Podrás deslizar en N seg"
    private val regexTimerSecA = Regex("""Podrás aceptar en\s+(\d+)\s+seg""", RegexOption.IGNORE_CASE)
    private val regexTimerSecB = Regex("""Podrás deslizar en\s+(\d+)\s+seg""", RegexOption.IGNORE_CASE)

    // Bono incluido en la oferta ("Incluye $X adicional").
    private val regexSurge = Regex("""Incluye\s+\$\s*([\d.,]+)\s+adicional""", RegexOption.IGNORE_CASE)

    /**
     * Huella de la oferta (para deduplicar "me la presentaron de nuevo").
     * Se construye con el trip_id si existe; si no, con precio + distancias.
     */
    fun fingerprintOf(parsed: JSONObject): String {
        val tripId = parsed.optString("trip_id", "")
        if (tripId.isNotEmpty()) return "id:$tripId"
        val precio = parsed.optDouble("price_driver_usd", 0.0)
        val pickupKm = parsed.optDouble("pickup_distance_km", 0.0)
        val tripKm = parsed.optDouble("trip_distance_km", 0.0)
        // Missing fields count as 0. Prices are rounded to cents and distances to 0.1 km, so 4.5,
        // 1.23 and 7.0 give "p:4.50|pk:1.2|tk:7.0". Offers that differ by less than that share a
        // fingerprint.
        return String.format("p:%.2f|pk:%.1f|tk:%.1f", precio, pickupKm, tripKm)
    }

    fun isOffer(texts: List<String>): Boolean = when {
        // Any one marker is enough. Format B distance lines are not checked here, so a Format B
        // card counts as an offer only if it also shows one of these texts.
        texts.any { it.contains("Podrás aceptar", ignoreCase = true) } -> true
        texts.any { it.contains("Podrás deslizar", ignoreCase = true) } -> true
        texts.any { it.contains("Rechazar", ignoreCase = true) } -> true
        texts.any { regexDistTiempoA.containsMatchIn(it) } -> true
        else -> false
    }

    fun parse(texts: List<String>): JSONObject? {
        if (!isOffer(texts)) return null

        val o = JSONObject()
        o.put("type", "offer")
        o.put("source_app", "ridery_conductores")
        o.put("raw_texts", JSONArray(texts))
        o.put("verified", texts.any { it.equals("Verificado", ignoreCase = true) })

        // Trip ID
        var tripId: String? = null
        for (t in texts) {
            val m = regexTripId.find(t)
            if (m != null) { tripId = m.groupValues[1]; break }
        }
        if (tripId != null) o.put("trip_id", tripId)

        // Rating
        val rating = texts.firstOrNull { regexRating.matches(it) }
        // The rating must be the entire text, for example "4.9", so ratings embedded in longer
        // lines are skipped.
        if (rating != null) o.put("rating", rating.toDouble())

        // Detectar formato por distancias tipo A
        val matchesA = texts.mapIndexedNotNull { idx, t ->
            regexDistTiempoA.find(t)?.let { mr ->
                Triple(idx, mr.groupValues[1].toIntOrNull() ?: 0,
                       mr.groupValues[2].toDoubleOrNull() ?: 0.0)
            }
        }

        // A single Format A match selects Format A for the whole card. Format B parsing runs only
        // when no text matches A.
        if (matchesA.isNotEmpty()) {
            parseFormatoA(texts, matchesA, o)
        } else {
            parseFormatoB(texts, o)
        }

        // Método de pago
        val pay = when {
            // This check runs first, so a card that mentions both in-app payment and "Efectivo" is
            // reported as "in_app".
            texts.any { it.contains("Cobrado por ridery", ignoreCase = true) } -> "in_app"
            texts.any { it.equals("Efectivo", ignoreCase = true) ||
                        it.contains("Efectivo", ignoreCase = true) } -> "cash"
            else -> "unknown"
        }
        o.put("payment_method", pay)

        // Timer (acepta ambas versiones)
        val timerSec = texts.mapNotNull { t ->
            regexTimerSecA.find(t)?.groupValues?.get(1)?.toIntOrNull()
                ?: regexTimerSecB.find(t)?.groupValues?.get(1)?.toIntOrNull()
        }.firstOrNull()
        if (timerSec != null) o.put("timer_seconds", timerSec)

        // The "deslizar" check also matches the timer text "Podrás deslizar en N seg".
        val acceptVisible = texts.any { it.equals("Aceptar", ignoreCase = true) } ||
                            texts.any { it.contains("deslizar", ignoreCase = true) }
        o.put("accept_visible", acceptVisible)

        // Bono (si está presente en la tarjeta)
        val surge = texts.mapNotNull { t ->
            regexSurge.find(t)?.groupValues?.get(1)
                ?.replace(",", ".")?.toDoubleOrNull()
        }.firstOrNull()
        if (surge != null) o.put("surge_bonus_usd", surge)

        return o
    }

    /**
     * Formato A: distancias del tipo "A N min • X km de cliente".
     */
    private fun parseFormatoA(
        texts: List<String>,
        matches: List<Triple<Int, Int, Double>>,
        o: JSONObject
    ) {
        o.put("offer_format", "A_classic")

        // Precio: buscar un $ ANTES del texto de distancia
        val distIdx = texts.indexOfFirst { regexDistTiempoA.containsMatchIn(it) }
        // If the first distance line is at index 0, there is nothing above it, so the whole list
        // is scanned for the price.
        val textsArriba = if (distIdx > 0) texts.subList(0, distIdx) else texts
        val precio = textsArriba.mapNotNull { t ->
            regexPrecio.find(t)?.groupValues?.get(1)?.replace(",", ".")?.toDoubleOrNull()
        }.firstOrNull()
        if (precio != null) o.put("price_driver_usd", precio)

        // El texto después de la primera línea de distancia es la dirección de recogida
        val (pickupIdx, pickupMin, pickupKm) = matches[0]
        o.put("pickup_time_min", pickupMin)
        o.put("pickup_distance_km", pickupKm)
        // getOrNull leaves the address unset when the distance line is the last text.
        val puAddr = texts.getOrNull(pickupIdx + 1)
        if (puAddr != null) o.put("pickup_address", puAddr)

        if (matches.size >= 2) {
            val (tripIdx, tripMin, tripKm) = matches[1]
            o.put("trip_time_min", tripMin)
            o.put("trip_distance_km", tripKm)
            // el texto después de la segunda línea de distancia es el destino
            val dest = texts.getOrNull(tripIdx + 1)
            if (dest != null) o.put("destination", dest)
        }
    }

    /**
     * Formato B: segmentos "N minutos • X km", vinculados a recogida o viaje
     * por orden de aparición. Precio: el primero en las 5 líneas desde
     * "Ganancia" / "Económico"; si no aparecen, el primero de toda la lista.
     */
    private fun parseFormatoB(texts: List<String>, o: JSONObject) {
        o.put("offer_format", "B_multistop")

        // Precio
        val gainIdx = texts.indexOfFirst {
            it.contains("Ganancia", ignoreCase = true) ||
            it.contains("Económico", ignoreCase = true)
        }
        val ventana = if (gainIdx >= 0)
            // The window holds at most 5 texts starting at the label. For example, a label at
            // index 3 in 6 texts covers indices 3 to 5.
            texts.subList(gainIdx, minOf(texts.size, gainIdx + 5)) else texts
        val precio = ventana.mapNotNull { t ->
            regexPrecio.find(t)?.groupValues?.get(1)?.replace(",", ".")?.toDoubleOrNull()
        }.firstOrNull()
        if (precio != null) o.put("price_driver_usd", precio)

        // Segmentos de tiempo+distancia (pueden ser uno o dos)
        val hasBusca = texts.any {
            it.contains("Busca al cliente", ignoreCase = true) ||
            it.contains("Busca a ", ignoreCase = true)
        }
        val hasLleva = texts.any {
            it.contains("Lleva al cliente", ignoreCase = true) ||
            it.contains("Lleva a ", ignoreCase = true)
        }

        val segmentos = texts.mapIndexedNotNull { idx, t ->
            regexDistTiempoB.find(t)?.let { mr ->
                Triple(idx, mr.groupValues[1].toDoubleOrNull() ?: 0.0,
                       mr.groupValues[2].toDoubleOrNull() ?: 0.0)
            }
        }

        when {
            // With more than two segments, only the first two are used.
            segmentos.size >= 2 -> {
                // ambas patas (recogida y viaje)
                parseFormatoBPutPickup(o, segmentos[0].second, segmentos[0].third)
                parseFormatoBPutTrip(o, segmentos[1].second, segmentos[1].third)
                o.put("leg", "both")
            }
            segmentos.size == 1 -> {
                val (_, min, km) = segmentos[0]
                when {
                    // A lone segment is treated as the trip only when a "Lleva" text appears and
                    // no "Busca" text does. Otherwise it is stored as pickup, with leg "unknown"
                    // if neither label appears.
                    hasLleva && !hasBusca -> {
                        parseFormatoBPutTrip(o, min, km)
                        o.put("leg", "trip")
                    }
                    else -> {
                        parseFormatoBPutPickup(o, min, km)
                        o.put("leg", if (hasBusca) "pickup" else "unknown")
                    }
                }
            }
        }

        // Origen y destino: el texto siguiente a cada etiqueta
        val origenIdx = texts.indexOfFirst { it.equals("Origen", ignoreCase = true) }
        if (origenIdx >= 0) texts.getOrNull(origenIdx + 1)?.let { o.put("pickup_address", it) }
        val destIdx = texts.indexOfFirst { it.equals("Destino", ignoreCase = true) }
        if (destIdx >= 0) texts.getOrNull(destIdx + 1)?.let { o.put("destination", it) }

        // Paradas "Parada N"
        val nParadas = texts.count { Regex("""Parada \d+""", RegexOption.IGNORE_CASE).matches(it) }
        if (nParadas > 0) {
            o.put("has_stops", true)
            o.put("num_stops", nParadas)
        }
    }

    /**
     * Guarda el segmento de recogida: tiempo (mínimo 1 min) y distancia al cliente.
     */
    private fun parseFormatoBPutPickup(o: JSONObject, min: Double, km: Double) {
        // toInt truncates toward zero, so 0.5 minutes becomes 0 and is then raised to 1.
        o.put("pickup_time_min", min.toInt().coerceAtLeast(1))
        o.put("pickup_distance_km", km)
    }

    private fun parseFormatoBPutTrip(o: JSONObject, min: Double, km: Double) {
        o.put("trip_time_min", min.toInt().coerceAtLeast(1))
        o.put("trip_distance_km", km)
    }
}
