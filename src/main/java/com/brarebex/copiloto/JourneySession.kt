package com.brarebex.copiloto

import android.location.Location

/** La jornada del día en curso, la que JourneyTracker acumula y guarda en prefs. */
class JourneySession(val inicioMs: Long, val fechaDia: String) {
    var finMs: Long = 0L
    var kmTotal: Double = 0.0
    var kmTaxi: Double = 0.0
    var kmPersonal: Double = 0.0
    var ultimaUbicacion: Location? = null
    var ultimoTsMs: Long = 0L
    var numOfertas: Int = 0
    var numVerdes: Int = 0
    var numAmarillos: Int = 0
    var numRojos: Int = 0
    var numOro: Int = 0
    var numDiamante: Int = 0
    var numAceptadas: Int = 0
    var ingresoBrutoUsd: Double = 0.0
    var msEnViajeAcumulado: Long = 0L
    var viajeEnCursoInicioMs: Long = 0L
    var kmEnViajeAcumulado: Double = 0.0
    val periodos: MutableList<PeriodoActivo> = mutableListOf()
}

/** Un periodo conectado dentro de la jornada; finMs = 0 mientras sigue abierto. */
class PeriodoActivo(val inicioMs: Long) {
    var finMs: Long = 0L
}

/** Foto de la jornada para la tarjeta, la sync y las pantallas. */
data class JourneySnapshot(
    val kmTotal: Double,
    val kmTaxi: Double,
    val kmPersonal: Double,
    val kmEnViaje: Double,
    val horasConectado: Double,
    val horasEnViaje: Double,
    /** Horas conectado sin viaje (espera). */
    val horasMuertas: Double,
    val modoActual: String,
    val periodosCount: Int,
    val inicioMs: Long,
    val numOfertas: Int,
    val numVerdes: Int,
    val numAmarillos: Int,
    val numRojos: Int,
    val numOro: Int,
    val numDiamante: Int,
    val numAceptadas: Int,
    val ingresoBrutoUsd: Double,
    val brutoPorHoraUsd: Double
)

/** Redondeo a dos decimales del reporte de la jornada (journey_day). */
internal fun round2(v: Double): Double = Math.round(v * 100.0) / 100.0
