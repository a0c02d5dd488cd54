package com.brarebex.copiloto

import android.location.Location
import org.json.JSONObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private fun JSONObject.putFinite(key: String, v: Double) {
    // JSONObject.put throws on NaN or infinite doubles, so such keys are left out.
    if (!v.isInfinite() && !v.isNaN()) put(key, v)
}

// Distancia haversine en km entre dos ubicaciones
private fun distanciaKm(a: Location, b: Location): Double {
    // Earth's mean radius in km, so the result is in km.
    val R = 6371.0
    val dLat = Math.toRadians(b.latitude - a.latitude)
    val dLon = Math.toRadians(b.longitude - a.longitude)
    val lat1 = Math.toRadians(a.latitude)
    val lat2 = Math.toRadians(b.latitude)
    val h = sin(dLat / 2).let { it * it } +
        cos(lat1) * cos(lat2) * sin(dLon / 2).let { it * it }
    return 2 * atan2(sqrt(h), sqrt(1 - h)) * R
}
