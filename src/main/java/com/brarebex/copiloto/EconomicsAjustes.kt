package com.brarebex.copiloto

/**
 * Parámetros editables por el usuario para el cálculo de economía de viaje.
 *
 * Si las listas detalladas (gastosVida / serviciosMant) están vacías, los cálculos
 * caen a los agregados. Así detallado es aditivo.
 */
data class EconomicsAjustes(
    val tipoVehiculo: VehicleType,
    val kmPorLitro: Double,
    val precioGasolinaUsdLitro: Double,
    val desgasteUsdPorKm: Double,
    val mantenimientoUsdPorKm: Double,
    val precioVehiculoUsd: Double,
    val vidaUtilAnios: Double,
    val costoVidaMensualUsd: Double,
    val ahorroRenovacionMensualUsd: Double,
    val kmMensualesTotales: Int,
    val diasTrabajoMes: Int,
    val horasTrabajoDia: Int,
    /** Meta/hora fija opcional. Si >0, reemplaza al cálculo automático. */
    val metaHoraOverrideUsd: Double = 0.0,
    /** Si true, se usa kmLAutoDetectado en vez de kmPorLitro. */
    val kmLAutoDetectEnabled: Boolean = false,
    val kmLAutoDetectado: Double = 0.0,
    val kmActualVehiculo: Int = 0,
    val calcularSoloViajes: Boolean = false,
    /** Tiempo perdido por viaje, en minutos. */
    val overheadMinPorViaje: Double = 2.5,

    // ── Modo DETALLADO (listas editables). Vacías = usar los agregados de arriba. ──
    val gastosVida: List<GastoVida> = emptyList(),
    val serviciosMant: List<ServicioMant> = emptyList()
) {
    /** Costo de vida mensual efectivo: suma de gastosVida si hay, si no el agregado. */
    val costoVidaEfectivo: Double
        get() = if (gastosVida.isNotEmpty()) gastosVida.sumOf { it.monto } else costoVidaMensualUsd

    /** Desgaste/km de mantenimiento efectivo, desde serviciosMant si hay, si no agregado. */
    val mantenimientoEfectivoUsdPorKm: Double
        get() = if (serviciosMant.isNotEmpty())
            /**
             * A service with cadaKm of zero or less adds nothing instead of dividing by zero.
             * Example: 95 USD every 5000 km gives 0.019 USD/km.
             */
            serviciosMant.sumOf { s -> if (s.cadaKm > 0) s.costoUsd / s.cadaKm else 0.0 }
        else mantenimientoUsdPorKm

    /** km/L efectivo: si la auto-detección está activa y hay dato, lo usa; si no, el manual. */
    val kmPorLitroEfectivo: Double
        get() = if (kmLAutoDetectEnabled && kmLAutoDetectado > 0.5) kmLAutoDetectado else kmPorLitro

    /**
     * A km/L of zero or less gives zero fuel cost. Example: 0.50 USD/L at 10 km/L gives 0.05
     * USD/km.
     */
    val combustibleUsdPorKm: Double
        get() = if (kmPorLitroEfectivo > 0.0) (precioGasolinaUsdLitro / kmPorLitroEfectivo) else 0.0

    val depreciacionUsdPorKm: Double
        get() {
            // Example: 3000 km/month × 5 years × 12 = 180000 km, so an 18000 USD vehicle costs
            // 0.10 USD/km. Zero km or zero years gives no depreciation instead of infinity.
            val kmVidaUtil = kmMensualesTotales * vidaUtilAnios * 12.0
            return if (kmVidaUtil > 0.0) precioVehiculoUsd / kmVidaUtil else 0.0
        }

    /** Costo real por KM basado en la configuración del usuario (o auto-detectada). */
    val costoTotalUsdPorKm: Double
        get() = combustibleUsdPorKm + desgasteUsdPorKm + mantenimientoEfectivoUsdPorKm + depreciacionUsdPorKm

    /**
     * Meta por hora efectiva.
     * Horas al mes = horas por día × DIAS_POR_SEMANA × SEMANAS_AL_ANIO / 12 meses.
     */
    val metaHoraUsd: Double
        get() {
            // The override wins even when hours per month would be zero.
            if (metaHoraOverrideUsd > 0.0) return metaHoraOverrideUsd
            val costoMes = costoVidaEfectivo + ahorroRenovacionMensualUsd
            // diasTrabajoMes does not enter here. The month is fixed at 6 × 48 / 12 = 24 days, so
            // 8 h/day gives 192 h, and a 960 USD monthly cost gives 5 USD/h.
            val horasMes = (horasTrabajoDia * DIAS_POR_SEMANA * SEMANAS_AL_ANIO) / 12.0
            return if (horasMes > 0.0) costoMes / horasMes else 0.0
        }

    companion object {
        const val DIAS_POR_SEMANA = 6.0
        const val SEMANAS_AL_ANIO = 48.0

        fun defaults(tipo: VehicleType = VehicleType.SEDAN): EconomicsAjustes {
            val base = tipo.defaults
            // The detailed lists are filled here, so the effective values come from them rather
            // than the aggregates passed alongside.
            return EconomicsAjustes(
                tipoVehiculo = tipo,
                kmPorLitro = base.kmPorLitro,
                precioGasolinaUsdLitro = 0.50,
                desgasteUsdPorKm = base.desgasteUsdPorKm,
                mantenimientoUsdPorKm = base.mantenimientoUsdPorKm,
                precioVehiculoUsd = base.precioVehiculoUsd,
                vidaUtilAnios = base.vidaUtilAnios,
                costoVidaMensualUsd = base.costoVidaMensualUsd,
                ahorroRenovacionMensualUsd = base.ahorroRenovacionMensualUsd,
                kmMensualesTotales = base.kmMensualesTotales,
                diasTrabajoMes = base.diasTrabajoMes,
                horasTrabajoDia = base.horasTrabajoDia,
                gastosVida = repartirGastosVida(base.costoVidaMensualUsd),
                serviciosMant = serviciosMantDefault(tipo)
            )
        }

        /** Reparte un costo de vida total entre 9 grupos de gasto según pesos fijos. */
        fun repartirGastosVida(total: Double): List<GastoVida> {
            val pesos = listOf(
                Triple("Vivienda", "🏠", 0.30),
                Triple("Comida", "🍞", 0.23),
                Triple("Servicios", "💡", 0.10),
                Triple("Salud", "💊", 0.08),
                Triple("Educación", "🎒", 0.11),
                Triple("Transporte", "🚌", 0.05),
                Triple("Seguro", "🛡️", 0.04),
                Triple("Ahorro extra", "💰", 0.05),
                Triple("Otros", "🎁", 0.04)
            )
            // Each share is rounded to whole dollars on its own, so the parts can drift from the
            // total by a few dollars. The weights add up to 1.00, so 500 gives 150, 115, 50, 40,
            // 55, 25, 20, 25 and 20.
            return pesos.map { (n, e, p) -> GastoVida(n, e, Math.round(p * total).toDouble()) }
        }

        /** Cronograma de mantenimiento típico, escalado por la gama del vehículo. */
        fun serviciosMantDefault(tipo: VehicleType): List<ServicioMant> {
            // The MOTO schedule returns early, so the size factor below never applies to it.
            if (tipo == VehicleType.MOTO) {
                return listOf(
                    Triple("Cambio aceite motor", 2500, 20.0),
                    Triple("Filtro de aceite", 5000, 8.0),
                    Triple("Lubricar cadena", 1000, 5.0),
                    Triple("Cadena (cambio)", 25000, 50.0),
                    Triple("Sprocket / piñón (set)", 30000, 40.0),
                    Triple("Frenos delanteros (pastillas)", 15000, 25.0),
                    Triple("Frenos traseros", 20000, 20.0),
                    Triple("Líquido de frenos", 20000, 10.0),
                    Triple("Cauchos (2)", 20000, 80.0),
                    Triple("Bujía", 10000, 5.0),
                    Triple("Batería", 20000, 30.0),
                    Triple("Embrague (cable o pastillas)", 30000, 15.0)
                ).map { (n, km, c) -> ServicioMant(n, km, c) }
            }
            // Sedán (factor 1.0).
            val f = when (tipo) {
                VehicleType.COMPACTO -> 0.85
                VehicleType.SUV -> 1.30
                VehicleType.VAN -> 1.50
                else -> 1.0
            }
            val base = listOf(
                Triple("Cambio aceite + filtro", 5000, 95.0),
                Triple("Filtro de aire", 15000, 25.0),
                Triple("Filtro de gasolina", 40000, 35.0),
                Triple("Bujías", 30000, 60.0),
                Triple("Frenos delanteros (pastillas)", 30000, 80.0),
                Triple("Frenos traseros (pastillas)", 60000, 70.0),
                Triple("Líquido de frenos", 30000, 25.0),
                Triple("Refrigerante del motor", 40000, 30.0),
                Triple("Correa de distribución", 60000, 250.0),
                Triple("Correa del alternador", 60000, 60.0),
                Triple("Amortiguadores (los 4)", 80000, 400.0),
                Triple("Cauchos nuevos (los 4)", 40000, 320.0),
                Triple("Alineación y balanceo", 15000, 30.0),
                Triple("Batería", 45000, 70.0),
                Triple("Aceite de caja", 60000, 80.0),
                Triple("Limpieza de inyectores", 30000, 50.0)
            )
            // Only the cost is scaled and rounded, and the intervals stay the same. Example:
            // COMPACTO turns 95 × 0.85 = 80.75 into 81.
            return base.map { (n, km, c) -> ServicioMant(n, km, Math.round(c * f).toDouble()) }
        }
    }
}
