package com.brarebex.copiloto

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityTripHistoryBinding

/**
 * "Mis viajes": todos los viajes del libro (TripLedger), el más nuevo arriba, con lo ofrecido →
 * lo real de cada tramo, y los promedios.
 */
class TripHistoryActivity : AppCompatActivity() {

    private lateinit var b: ActivityTripHistoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityTripHistoryBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Mis viajes"
        render()
    }

    private fun render() {
        val viajes = TripLedger.viajes(this).asReversed()
        Filas.visible(b.txtVacio, viajes.isEmpty())
        Filas.visible(b.cardPromedios, viajes.isNotEmpty())
        val validos = viajes.filter { !it.cancelado }
        // Los reales ($/km y $/h) solo salen de los reportes que los traen.
        fun reales(clave: String) = validos.mapNotNull { v ->
            v.report?.optDouble(clave, Double.NaN)?.takeIf { it.isFinite() }
        }
        val porKm = reales("usd_por_km_real")
        val porHora = reales("usd_por_hora_real")
        b.txtPromedios.text = buildString {
            append("${validos.size} viajes · ")
            append(if (validos.isEmpty()) "—" else Filas.money(validos.sumOf { it.brutoUsd } / validos.size))
            append(" por viaje")
            if (porKm.isNotEmpty()) append("\n${Filas.money(porKm.average())} por km real (${porKm.size} con reporte)")
            if (porHora.isNotEmpty()) append("\n${Filas.money(porHora.average())} por hora real (${porHora.size} con reporte)")
            append("\nCada tramo: ofrecido → real")
        }

        b.listaViajes.removeAllViews()
        viajes.forEach { v ->
            b.listaViajes.addView(Filas.tarjeta(this).apply {
                val estado = when {
                    v.provisional -> "  · por confirmar"
                    v.cancelado -> "  · cancelado"
                    else -> ""
                }
                addView(Filas.texto(context,
                    "${Filas.fecha(v.tsAceptado, "dd/MM HH:mm")}   ${Filas.money(v.brutoUsd)}$estado",
                    15f, if (v.cancelado) R.color.cp_red else R.color.cp_text, true))
                TripCompareFormat.fromAceptadoYReport(v.aceptado, v.report).forEach { leg ->
                    addView(Filas.texto(context, "${leg.etiqueta}: ${leg.texto}", 12f, R.color.cp_text_dim))
                }
            })
        }
    }
}
