package com.brarebex.copiloto

import android.location.Location
import org.json.JSONObject

/** Viaje en curso de TripTracker: tiempos de cada fase (0 = no visto) y km GPS reales. */
class TripSession(val tInicio: Long, val oferta: JSONObject?) {
    var rideryTripId: String? = null
    var tEnCamino: Long = 0L
    var tLlegoPickup: Long = 0L
    var tEnViaje: Long = 0L
    var tCompletado: Long = 0L
    var tLastNonIdle: Long = 0L
    var tsAceptado: Long = 0L
    var kmPickupReal: Double = 0.0
    var kmTripReal: Double = 0.0
    var kmAlLlegarPickup: Double = 0.0
    var ultimaUbicacion: Location? = null
    var abordajeInferido: Boolean = false
    var brutoSumadoUsd: Double = 0.0
    var sinLectura: Boolean = false
    var nivelSemaforo: String? = null
    var usdHoraPredicho: Double = Double.NaN
    var usdKmPredicho: Double = Double.NaN
}

/** Oferta vs. lo que ocurrió; NaN = dato que no se vio. */
data class TripReport(
    val pickupKmOfrecido: Double,
    val pickupKmReal: Double,
    val pickupMinOfrecido: Double,
    val pickupMinReal: Double,
    val tripKmOfrecido: Double,
    val tripKmReal: Double,
    val tripMinOfrecido: Double,
    val tripMinReal: Double,
    val precioOfrecido: Double,
    val ofertaOriginal: JSONObject?,
    val nivelSemaforo: String?,
    val usdHoraPredicho: Double,
    val usdKmPredicho: Double
) {
    fun desviacionPickupKmPct(): Double = desviacionPct(pickupKmReal, pickupKmOfrecido)
    fun desviacionPickupMinPct(): Double = desviacionPct(pickupMinReal, pickupMinOfrecido)
    fun desviacionTripKmPct(): Double = desviacionPct(tripKmReal, tripKmOfrecido)
    fun desviacionTripMinPct(): Double = desviacionPct(tripMinReal, tripMinOfrecido)

    /** (real − ofrecido) / ofrecido × 100; NaN sin un ofrecido finito y positivo. */
    private fun desviacionPct(real: Double, ofrecido: Double): Double =
        if (ofrecido.isFinite() && ofrecido > 0.0) (real - ofrecido) / ofrecido * 100.0 else Double.NaN
}
