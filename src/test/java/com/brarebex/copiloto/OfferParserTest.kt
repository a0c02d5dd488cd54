package com.brarebex.copiloto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfferParserTest {

    @Test fun formatoAClasico() {
        val o = OfferParser.parse(listOf(
            "$ 6.50", "4.9", "A 4 min · 1.2 km de cliente", "Av. Urdaneta",
            "A 15 min · 7.5 km de cliente", "CC Sambil", "Efectivo", "Podrás aceptar en 8 seg", "ID 1234567",
        ))!!
        assertEquals("A_classic", o.getString("offer_format"))
        assertEquals(6.5, o.getDouble("price_driver_usd"), 1e-9)
        assertEquals(4, o.getInt("pickup_time_min"))
        assertEquals(1.2, o.getDouble("pickup_distance_km"), 1e-9)
        assertEquals(15, o.getInt("trip_time_min"))
        assertEquals(7.5, o.getDouble("trip_distance_km"), 1e-9)
        assertEquals("Av. Urdaneta", o.getString("pickup_address"))
        assertEquals("CC Sambil", o.getString("destination"))
        assertEquals("cash", o.getString("payment_method"))
        assertEquals(8, o.getInt("timer_seconds"))
        assertEquals("1234567", o.getString("trip_id"))
    }

    @Test fun formatoBConParadas() {
        val o = OfferParser.parse(listOf(
            "Económico", "$4,25", "Busca al cliente", "5 minutos · 2.1 km", "Lleva al cliente",
            "18 minutos · 9.3 km", "Origen", "Calle 1", "Destino", "Calle 2", "Parada 1",
            "Cobrado por Ridery", "Rechazar",
        ))!!
        assertEquals("B_multistop", o.getString("offer_format"))
        assertEquals(4.25, o.getDouble("price_driver_usd"), 1e-9)
        assertEquals(5, o.getInt("pickup_time_min"))
        assertEquals(9.3, o.getDouble("trip_distance_km"), 1e-9)
        assertEquals("both", o.getString("leg"))
        assertEquals("Calle 2", o.getString("destination"))
        assertEquals(1, o.getInt("num_stops"))
        assertEquals("in_app", o.getString("payment_method"))
        // Una sola pata con "Lleva" y sin "Busca" es el viaje, no la recogida.
        val soloViaje = OfferParser.parse(listOf("$3", "Lleva al cliente", "12 minutos · 6 km", "Rechazar"))!!
        assertEquals("trip", soloViaje.getString("leg"))
        assertEquals(6.0, soloViaje.getDouble("trip_distance_km"), 1e-9)
        assertNull(OfferParser.parse(listOf("Estás conectado en Ridery")))
    }
}
