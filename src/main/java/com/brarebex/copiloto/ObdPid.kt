package com.brarebex.copiloto

/**
 * Un PID OBD-II: código con su modo ("010C"), clave para el log, etiqueta, unidad,
 * bytes de datos que responde y la fórmula que los convierte (A = a[0], B = a[1]).
 */
class ObdPid(
    val code: String,
    val key: String,
    val label: String,
    val unit: String,
    val bytes: Int,
    val parse: (IntArray) -> Double
) {
    /** El PID sin su modo: "010C" → "0C" (para el freeze-frame `02<pid><frame>`). */
    val pid: String get() = code.substring(2)
}
