/*
 * Tests TripStateDetector's text functions on lists of screen lines, with no Android state
 * involved. detect() returns the state of the first group that matches, in a fixed priority. The
 * helpers recognise the connected banner, take the trip ID after the ID de viaje label, and read
 * the daily counter, whose labels come before its values.
 */
package com.brarebex.copiloto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripStateDetectorTest {

    private fun estado(vararg t: String) = TripStateDetector.detect(t.toList())

    /**
     * Every case mixes texts of two states. The state listed earlier in the priority must win, for
     * example cancelled over the rating screen and the offer countdown over the in-trip slider.
     */
    @Test fun elPrimerGrupoQueCoincideGana() {
        assertEquals(TripState.CANCELADO, estado("Viaje cancelado", "Califica al pasajero"))
        assertEquals(TripState.COMPLETADO, estado("Valida el monto que recibiste", "Valida el efectivo"))
        assertEquals(TripState.OFFER_VISIBLE, estado("Podrás aceptar en 5 seg", "Desliza para finalizar viaje"))
        // Con "Navegar" en pantalla la cuenta regresiva no es oferta.
        assertEquals(TripState.EN_VIAJE, estado("Podrás aceptar en 5 seg", "Desliza para finalizar viaje", "Navegar"))
        assertEquals(TripState.LLEGO_AL_PICKUP, estado("Busca al cliente en", "Llegaste"))
        assertEquals(TripState.EN_CAMINO_AL_PICKUP, estado("Lleva al cliente a", "Centro"))
        assertEquals(TripState.OFFER_VISIBLE, estado("A 3 min · 1.0 km de cliente"))
        assertEquals(TripState.IDLE, estado("Estamos buscando viajes"))
    }

    @Test fun conectadoIdYContador() {
        assertTrue(TripStateDetector.isRideryConectado(listOf("Estás conectado en Ridery")))
        assertFalse(TripStateDetector.isRideryConectado(listOf("Desliza para conectarte", "Estás fuera de línea")))
        assertEquals("1234567", TripStateDetector.extractTripId(listOf("ID de viaje: 1234567")))
        // Without the ID de viaje label, no ID is returned.
        assertEquals(null, TripStateDetector.extractTripId(listOf("ID 12345")))
        // The labels come first and the values follow in the same order: 7 trips, then $12,50 with
        // a decimal comma, read as 12.5.
        val c = TripStateDetector.parseRideryCounter(listOf("Resumen de hoy", "Viajes completados", "Ganancia de viajes", "7", "$12,50"))!!
        assertEquals(7, c.viajes)
        assertEquals(12.5, c.gananciaUsd, 1e-9)
    }
}
