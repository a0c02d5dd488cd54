/*
 * Pins CherryPickerEngine's offer grading using settings where cost is fuel alone and the hourly
 * target is fixed. With these settings every level can be reached by changing only the price. It
 * also checks that precioMinimoVerde returns the lowest price graded green.
 */
package com.brarebex.copiloto

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CherryPickerEngineTest {

    /** Costo 0.10 $/km (solo gasolina), meta 10 $/h, sin tiempo muerto por viaje. */
    private val ajustes = EconomicsAjustes.defaults().copy(
        kmPorLitro = 10.0, precioGasolinaUsdLitro = 1.0, desgasteUsdPorKm = 0.0, mantenimientoUsdPorKm = 0.0,
        precioVehiculoUsd = 0.0, metaHoraOverrideUsd = 10.0, overheadMinPorViaje = 0.0,
        gastosVida = emptyList(), serviciosMant = emptyList(),
    )

    /** 10 km en 60 min: neto = precio − 1, $/h = neto, $/km = neto / 10. */
    private fun nivel(precio: Double, a: EconomicsAjustes = ajustes) =
        CherryPickerEngine.calcular(CherryPickerInput(precio, 0.0, 0, 10.0, 60, "cash"), a).nivel

    @Test fun nivelesPorKmYPorHora() {
        // At 1.5 the net is 0.50, which is 0.05 per km and 0.50 per hour, far under the target of
        // 10.
        assertEquals(SemaforoNivel.ROJO, nivel(1.5))
        assertEquals(SemaforoNivel.AMARILLO, nivel(5.0))
        assertEquals(SemaforoNivel.VERDE, nivel(12.0))
        assertEquals(SemaforoNivel.ORO, nivel(22.0))
        assertEquals(SemaforoNivel.DIAMANTE, nivel(32.0))
        // Sin meta por hora no hay con qué juzgar: amarillo aunque pague mucho.
        assertEquals(SemaforoNivel.AMARILLO, nivel(100.0, ajustes.copy(metaHoraOverrideUsd = 0.0, horasTrabajoDia = 0)))
    }

    @Test fun precioMinimoVerdeEsElPrimeroQuePasa() {
        val min = CherryPickerEngine.precioMinimoVerde(0.0, 0, 10.0, 60, ajustes)
        // A price of 11.0 nets 10 per hour, exactly the target, and one cent less drops to
        // AMARILLO. So reaching the target counts as green.
        assertEquals(11.0, min, 1e-9)
        assertEquals(SemaforoNivel.VERDE, nivel(min))
        assertEquals(SemaforoNivel.AMARILLO, nivel(min - 0.01))
    }
}
