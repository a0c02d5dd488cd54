package com.brarebex.copiloto

/** Estado de la pantalla de Ridery según TripStateDetector. */
enum class TripState {
    IDLE, OFFER_VISIBLE, EN_CAMINO_AL_PICKUP, LLEGO_AL_PICKUP, EN_VIAJE, COMPLETADO, CANCELADO
}

/** Estado de la pantalla de Yummy según YummyTripStateDetector. */
enum class YummyTripState {
    OTRO, OFERTA_ENVIADA, ACEPTADA_EN_CAMINO, EN_VIAJE, COMPLETADO, CANCELADO
}
