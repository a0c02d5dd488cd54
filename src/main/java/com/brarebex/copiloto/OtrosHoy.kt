package com.brarebex.copiloto

/** Totales de hoy de mis otros teléfonos (JornadaSync). */
data class OtrosHoy(
    val fecha: String,
    val ingresoBrutoUsd: Double,
    val kmTotal: Double,
    val numAceptadas: Int,
    val dispositivos: List<DispositivoResumen>
)

data class DispositivoResumen(val nombre: String, val ingresoBrutoUsd: Double)
