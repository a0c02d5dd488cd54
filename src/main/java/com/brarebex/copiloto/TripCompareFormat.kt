package com.brarebex.copiloto

import org.json.JSONObject

/**
 * Formatea las métricas "Ofrecido → Real" de un viaje.
 *
 * Convención de unidades:
 *  - km con 1 decimal (`%.1f km`)
 *  - minutos como entero (`%.0f min`)
 *
 * Marca con `→` el cambio Ofrecido→Real. Valores no-finitos / ≤0 se
 * renderizan como "—" sin romper la string.
 */
object TripCompareFormat {

    /** Una "pierna" del comparativo con un label etiquetado (Recogida/Viaje). */
    data class Leg(val etiqueta: String, val texto: String)

    /**
     * Convierte un JSON del informe con 8 keys
     * `<leg>_<km|min>_<ofrecido|real>` en las dos líneas Recogida+Viaje.
     *
     * Espera las keys:
     *  - pickup_km_ofrecido / pickup_km_real
     *  - pickup_min_ofrecido / pickup_min_real
     *  - trip_km_ofrecido / trip_km_real
     *  - trip_min_ofrecido / trip_min_real
     *
     * Devuelve solo las patas con datos (una pierna puede faltar si todos
     * sus miembros eran NaN/∞/≤0).
     */
    fun fromReport(report: JSONObject): List<Leg> = buildList {
        /**
         * A missing key reads as NaN, which cmp treats like an absent value. Recogida always comes
         * before Viaje.
         */
        leg(
            etiqueta = "Recogida",
            kmOf = report.optDouble("pickup_km_ofrecido", Double.NaN),
            kmReal = report.optDouble("pickup_km_real", Double.NaN),
            minOf = report.optDouble("pickup_min_ofrecido", Double.NaN),
            minReal = report.optDouble("pickup_min_real", Double.NaN),
        )?.let(::add)
        leg(
            etiqueta = "Viaje",
            kmOf = report.optDouble("trip_km_ofrecido", Double.NaN),
            kmReal = report.optDouble("trip_km_real", Double.NaN),
            minOf = report.optDouble("trip_min_ofrecido", Double.NaN),
            minReal = report.optDouble("trip_min_real", Double.NaN),
        )?.let(::add)
    }

    /**
     * Igual que [fromReport] pero el "ofrecido" sale de `aceptado`
     * (keys `pickup_km`, `pickup_min`, `trip_km`, `trip_min`) y el "real"
     * del informe si lo hay; sin informe el real se muestra como "—".
     */
    fun fromAceptadoYReport(
        aceptado: JSONObject,
        report: JSONObject?,
    ): List<Leg> = buildList {
        leg(
            etiqueta = "Recogida",
            kmOf = aceptado.optDouble("pickup_km", Double.NaN),
            kmReal = report?.optDouble("pickup_km_real", Double.NaN) ?: Double.NaN,
            minOf = aceptado.optDouble("pickup_min", Double.NaN),
            minReal = report?.optDouble("pickup_min_real", Double.NaN) ?: Double.NaN,
        )?.let(::add)
        leg(
            etiqueta = "Viaje",
            kmOf = aceptado.optDouble("trip_km", Double.NaN),
            kmReal = report?.optDouble("trip_km_real", Double.NaN) ?: Double.NaN,
            minOf = aceptado.optDouble("trip_min", Double.NaN),
            minReal = report?.optDouble("trip_min_real", Double.NaN) ?: Double.NaN,
        )?.let(::add)
    }

    /** Devuelve un Leg con texto "X→Y km  ·  A→B min" o null si no hay datos
     *  ni km ni min. Si solo km → solo texto km, etc. */
    private fun leg(
        etiqueta: String,
        kmOf: Double,
        kmReal: Double,
        minOf: Double,
        minReal: Double,
    ): Leg? {
        // format uses the default locale, so the decimal separator may be a comma.
        val compKm = cmp(kmOf, kmReal, "%.1f", "km")
        val compMin = cmp(minOf, minReal, "%.0f", "min")
        // Example: km 4.0 and 5.2, min 10 and 12.6 give "4.0→5.2 km  ·  10→13 min". If both km
        // values are invalid, only the min part remains.
        val partes = listOfNotNull(compKm, compMin)
        if (partes.isEmpty()) return null
        return Leg(etiqueta, partes.joinToString("  ·  "))
    }

    /** "X→Y unidad" o null si ninguno de los dos es finito > 0. Si solo uno
     *  es válido, el otro se marca como "—" para mantener la simetría. */
    private fun cmp(
        of: Double,
        real: Double,
        fmt: String,
        unidad: String,
    ): String? {
        // Zero and negative values count as missing, the same as NaN or infinity.
        val ofOk = of.isFinite() && of > 0
        val realOk = real.isFinite() && real > 0
        if (!ofOk && !realOk) return null
        val ofStr = if (ofOk) fmt.format(of) else "—"
        val realStr = if (realOk) fmt.format(real) else "—"
        return "$ofStr→$realStr $unidad"
    }
}
