package com.brarebex.copiloto

/**
 * Motor de "cuánto apartar" para amortizar el carro.
 *
 * Suma lo que se traga el carro POR KILÓMETRO: depreciación + el costo ya dosificado de cada
 * servicio de mantenimiento, y el saldo que deberías traer apartado según el km actual del vehículo.
 *
 * Puro y determinista: sin Android y sin estado. Todos los totales escalan lineal con km, así que
 * total("hoy") == total("mensual") * (kmHoy / kmMensualesTotales).
 */
object Apartados {

    /** Una línea del desglose. Los campos "hoy" usan los km recorridos hoy. */
    data class Rubro(
        val nombre: String,
        val emoji: String,
        val usdPorKm: Double,
        val mensualUsd: Double,
        val porDiaUsd: Double,
        val hoyUsd: Double,
        /** Lo que DEBERÍAS llevar apartado según el km actual; null en depreciación o sin km del vehículo. */
        val saldoDebidoUsd: Double?,
        /** Km restantes aprox. para que vuelva a tocar; null en depreciación o sin km del vehículo. */
        val proximoEnKm: Int?,
        /** Costo del servicio; null en depreciación. */
        val costoEventoUsd: Double?
    )

    data class Resultado(
        val rubros: List<Rubro>,
        val totalMensualUsd: Double,
        val totalPorDiaUsd: Double,
        val totalHoyUsd: Double
    )

    fun calcular(a: EconomicsAjustes, kmHoy: Double): Resultado {
        /**
         * Negative monthly km is clamped to 0, so monthly and daily figures never go negative.
         * kmHoy is not clamped.
         */
        val kmMes = a.kmMensualesTotales.coerceAtLeast(0)
        /**
         * Floored at 1 so porDiaUsd never divides by zero when no working days are set.
         */
        val dias = a.diasTrabajoMes.coerceAtLeast(1)
        val kmActual = a.kmActualVehiculo
        val rubros = mutableListOf<Rubro>()

        // 1) Depreciación: solo si hay depreciación por km configurada.
        if (a.depreciacionUsdPorKm > 0.0) {
            val usdPKm = a.depreciacionUsdPorKm
            val mensual = usdPKm * kmMes
            // Depreciation has no discrete event, so it has no amount owed, next due km or event
            // cost.
            rubros += Rubro(
                nombre = "Depreciación (carro nuevo)",
                emoji = "\uD83D\uDE97",
                usdPorKm = usdPKm,
                mensualUsd = mensual,
                porDiaUsd = mensual / dias,
                hoyUsd = usdPKm * kmHoy,
                saldoDebidoUsd = null,
                proximoEnKm = null,
                costoEventoUsd = null
            )
        }

        // 2) Servicios: solo los que tienen ciclo y costo.
        a.serviciosMant.forEach { s ->
            if (s.cadaKm > 0 && !(s.costoUsd <= 0.0)) {
                // Example: 40 USD every 5000 km gives 0.008 USD/km. At 2000 km a month that is 16
                // USD a month.
                val usdPKm = s.costoUsd / s.cadaKm
                val mensual = usdPKm * kmMes
                var saldoDebidoUsd: Double? = null
                var proximoEnKm: Int? = null
                if (kmActual > 0) {
                    // Example: at 12500 km on a 5000 km cycle, kmDesde is 2500, so half the cost
                    // should be set aside and it is due in 2500 km. On an exact multiple the
                    // amount owed is 0 and proximoEnKm is the full cycle.
                    val kmDesde = kmActual % s.cadaKm      // km recorridos desde el último servicio múltiplo de cadaKm
                    saldoDebidoUsd = s.costoUsd * (kmDesde.toDouble() / s.cadaKm)
                    proximoEnKm = s.cadaKm - kmDesde
                }
                rubros += Rubro(
                    nombre = s.nombre,
                    emoji = "\uD83D\uDD27",
                    usdPorKm = usdPKm,
                    mensualUsd = mensual,
                    porDiaUsd = mensual / dias,
                    hoyUsd = usdPKm * kmHoy,
                    saldoDebidoUsd = saldoDebidoUsd,
                    proximoEnKm = proximoEnKm,
                    costoEventoUsd = s.costoUsd
                )
            }
        }

        // Mostrar lo más costoso arriba.
        if (rubros.size > 1) rubros.sortByDescending { it.mensualUsd }

        /**
         * Sorting does not change the sums. Since every row uses the same dias, totalPorDiaUsd
         * equals totalMensualUsd / dias.
         */
        return Resultado(
            rubros = rubros,
            totalMensualUsd = rubros.sumOf { it.mensualUsd },
            totalPorDiaUsd = rubros.sumOf { it.porDiaUsd },
            totalHoyUsd = rubros.sumOf { it.hoyUsd }
        )
    }
}
