package com.brarebex.copiloto

/**
 * Recordatorios de mantenimiento basados en el kilometraje actual del odómetro.
 */
object Mantenimiento {

    data class Servicio(
        val nombre: String,
        val intervaloKm: Int,
        val emoji: String,
    )

    /**
     * Intervals must be nonzero because proximos divides by them.
     */
    val SERVICIOS = listOf(
        Servicio("Cambio de aceite + filtro aceite", 5_000, "🛢️"),
        Servicio("Cambio de filtro de aire", 10_000, "💨"),
        Servicio("Rotación de cauchos", 10_000, "🔄"),
        Servicio("Cambio de filtro de combustible", 20_000, "⛽"),
        Servicio("Cambio de pastillas de freno", 30_000, "🛑"),
        Servicio("Cambio de bujías", 40_000, "⚡"),
        Servicio("Cambio de líquido de frenos", 40_000, "💧"),
        Servicio("Cambio de aceite de caja", 60_000, "⚙️"),
        Servicio("Cambio de correa de distribución", 80_000, "🔗"),
        Servicio("Cambio de bomba de agua", 80_000, "💦"),
    )

    /** Un servicio "próximo" a partir del kilometraje actual. */
    data class ProximoServicio(
        val servicio: Servicio,
        val proximoKm: Int,
        val kmRestantes: Int,
    )

    /**
     * Próximo mantenimiento vigente para cada servicio.
     * Con el vehículo en km 0 todos quedan "al día" (proximoKm = intervalo).
     */
    fun proximos(kmActualVehiculo: Int): List<ProximoServicio> {
        return if (kmActualVehiculo <= 0) {
            // kmRestantes is Int.MAX_VALUE rather than the interval, and this branch keeps
            // SERVICIOS order unsorted.
            SERVICIOS.map { ProximoServicio(it, it.intervaloKm, Int.MAX_VALUE) }
        } else {
            SERVICIOS.map { s ->
                val siguiente = ((kmActualVehiculo / s.intervaloKm) + 1) * s.intervaloKm
                ProximoServicio(s, siguiente, siguiente - kmActualVehiculo)
            }.sortedBy { it.kmRestantes }
        }
    }
}
