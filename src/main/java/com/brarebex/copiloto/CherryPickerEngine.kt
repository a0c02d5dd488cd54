/*
 * Rates a trip offer against per-km costs and an hourly goal, and works out the lowest price that
 * would still pass both checks. calcular subtracts fuel, wear and maintenance from the price,
 * estimates hours from minutes or a fallback speed, then picks a SemaforoNivel. precioMinimoVerde
 * turns the same two tests around into a price. Both read only EconomicsAjustes and keep no state.
 */
package com.brarebex.copiloto

object CherryPickerEngine {

    /**
     * Speed assumed for the hour estimate when neither leg reports minutes.
     */
    private const val KMH_FALLBACK = 25.0
    const val UMBRAL_ORO = 2.0
    const val UMBRAL_DIAMANTE = 3.0
    const val MARGEN_COSTO_KM = 1.0
    const val PICKUP_INEFICIENTE_PCT = 0.5

    fun calcular(input: CherryPickerInput, ajustes: EconomicsAjustes): CherryPickerResult {
        val kmTotal = input.pickupKm + input.tripKm
        val combustible = kmTotal * ajustes.combustibleUsdPorKm
        val desgaste = kmTotal * ajustes.desgasteUsdPorKm
        val mantenimiento = kmTotal * ajustes.mantenimientoUsdPorKm
        val neto = input.precioUsd - combustible - desgaste - mantenimiento
        val combustiblePickup = input.pickupKm * ajustes.combustibleUsdPorKm

        val totalMin = input.pickupMin + input.tripMin
        // Share of the trip spent reaching the passenger, by time when minutes exist, else by
        // distance; 6 pickup minutes of 20 total gives 0.3.
        val ratioPickup = when {
            totalMin > 0 -> input.pickupMin.toDouble() / totalMin
            kmTotal > 0 -> input.pickupKm / kmTotal
            else -> 0.0
        }
        val ineficiente = ratioPickup > PICKUP_INEFICIENTE_PCT

        val overhead = ajustes.overheadMinPorViaje.coerceAtLeast(0.0)
        // With no minutes, 10 km at 25 km/h plus 6 overhead minutes gives 0.4 + 0.1 = 0.5 hours.
        val horas = when {
            totalMin > 0 -> (totalMin + overhead) / 60.0
            kmTotal > 0 -> (kmTotal / KMH_FALLBACK) + (overhead / 60.0)
            else -> 0.0
        }
        val usdPorHora = if (horas > 0) neto / horas else 0.0
        val usdPorKm = if (kmTotal > 0) neto / kmTotal else 0.0

        val metaHora = ajustes.metaHoraUsd
        val costoKm = ajustes.costoTotalUsdPorKm
        val umbralKm = costoKm * MARGEN_COSTO_KM
        // Unset goals yield AMARILLO before any rate test, so a missing goal never shows ROJO.
        val faltanDatos = metaHora <= 0 || costoKm <= 0

        val pasaHora = metaHora > 0 && usdPorHora >= metaHora
        val pasaKm = costoKm > 0 && usdPorKm >= umbralKm

        // The km test comes first, so failing it is ROJO even at a high hourly rate; with metaHora
        // 10, 30 USD/h or more is DIAMANTE, and 20 up to 30 is ORO.
        val nivel = when {
            faltanDatos -> SemaforoNivel.AMARILLO
            !pasaKm -> SemaforoNivel.ROJO
            !pasaHora -> SemaforoNivel.AMARILLO
            usdPorHora >= UMBRAL_DIAMANTE * metaHora -> SemaforoNivel.DIAMANTE
            usdPorHora >= UMBRAL_ORO * metaHora -> SemaforoNivel.ORO
            else -> SemaforoNivel.VERDE
        }

        return CherryPickerResult(
            nivel = nivel,
            ingresoUsd = input.precioUsd,
            netoUsd = neto,
            combustibleUsd = combustible,
            desgasteUsd = desgaste,
            mantenimientoUsd = mantenimiento,
            horasEstimadas = horas,
            usdPorHora = usdPorHora,
            usdPorKm = usdPorKm,
            kmTotal = kmTotal,
            metaHora = metaHora,
            costoKm = costoKm,
            umbralKm = umbralKm,
            pasaHora = pasaHora,
            pasaKm = pasaKm,
            paymentMethod = input.paymentMethod,
            combustiblePickupUsd = combustiblePickup,
            pickupRatio = ratioPickup,
            pickupIneficiente = ineficiente,
            pickupKm = input.pickupKm,
            pickupMin = input.pickupMin,
            tripKm = input.tripKm,
            tripMin = input.tripMin
        )
    }

    fun precioMinimoVerde(
        pickupKm: Double,
        pickupMin: Int,
        tripKm: Double,
        tripMin: Int,
        ajustes: EconomicsAjustes
    ): Double {
        val kmTotal = pickupKm + tripKm
        // Zero distance returns 0 before the hourly threshold is considered.
        if (kmTotal <= 0) return 0.0
        val costoVariable = (ajustes.combustibleUsdPorKm +
            ajustes.desgasteUsdPorKm +
            ajustes.mantenimientoUsdPorKm) * kmTotal
        // Turns calcular's km test around: the price minus variable cost must reach
        // costoTotalUsdPorKm for each km.
        val umbralKm = ajustes.costoTotalUsdPorKm * kmTotal + costoVariable

        val totalMin = pickupMin + tripMin
        val overhead = ajustes.overheadMinPorViaje.coerceAtLeast(0.0)
        val horas = if (totalMin > 0) {
            (totalMin + overhead) / 60.0
        } else {
            (kmTotal / KMH_FALLBACK) + (overhead / 60.0)
        }
        // Price whose net over horas meets metaHoraUsd; taking the larger threshold makes both
        // tests pass.
        val umbralHora = if (horas > 0) {
            ajustes.metaHoraUsd * horas + costoVariable
        } else {
            0.0
        }
        return maxOf(umbralKm, umbralHora)
    }
}
