/*
 * Shows the per-kilometre cost breakdown for the car. It loads the saved settings, takes today's
 * km from the current journey snapshot, and passes both to Apartados.calcular. It then fills two
 * header totals and builds one card per line item in code. Rendering happens only once, from
 * onCreate, so the screen does not refresh while it is open.
 */
package com.brarebex.copiloto

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityApartadosBinding
import java.util.Locale

/**
 * "Apartados del carro": el desglose de CUÁNTO apartar al día para amortizar el carro.
 * Solo LEE (no escribe estado).
 */
class ApartadosActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before render runs; any access before that throws.
     */
    private lateinit var b: ActivityApartadosBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityApartadosBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Apartados del carro"
        render()
    }

    private fun render() {
        val ajustes = EconomicsStore.load(this)
        // With no active snapshot, km is 0.0, so every "today" amount is zero and the "today"
        // suffixes are hidden.
        val km = JourneyTracker.snapshot()?.kmTotal ?: 0.0
        val r = Apartados.calcular(ajustes, km)

        b.txtTotalDia.text = money(r.totalPorDiaUsd) + " / día"
        // The 0.1 km threshold hides today's running total when practically no distance has been
        // driven.
        b.txtTotalMesHoy.text = money(r.totalMensualUsd) + " al mes" +
            if (km > 0.1) " · hoy llevas ${money(r.totalHoyUsd)}" else ""

        // Clearing first keeps cards from piling up if render is called again.
        b.containerApartados.removeAllViews()
        // The list is empty when depreciation is not positive and no service has both a cycle and
        // a cost.
        if (r.rubros.isEmpty()) {
            b.containerApartados.addView(TextView(this).apply {
                text = "Configura tus servicios de mantenimiento y la depreciación en Mi negocio para ver cuánto apartar."
                setTextColor(getColor(R.color.cp_text_dim))
                textSize = 14f
            })
            return
        }
        // Cards keep the order from Apartados, with the highest monthly cost first.
        r.rubros.forEach { b.containerApartados.addView(filaRubro(it, km)) }
    }

    /**
     * Una tarjeta por rubro:
     * emoji + nombre, $/día grande, debajo $/mes y—si hay saldo acumulado—el ahorro real.
     */
    private fun filaRubro(r: Apartados.Rubro, km: Double): LinearLayout =
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpx(14), dpx(12), dpx(14), dpx(12))
            background = bordeRedondeado()
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also { it.bottomMargin = dpx(10) }

            // Arriba: emoji + nombre y luego $/día (el número que importa).
            addView(LinearLayout(this@ApartadosActivity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(TextView(this@ApartadosActivity).apply {
                    text = "${r.emoji}  ${r.nombre}"
                    setTextColor(getColor(R.color.cp_text))
                    textSize = 15f
                    setTypeface(typeface, Typeface.BOLD)
                    // A width of 0 with weight 1 lets the name fill the leftover space, which
                    // pushes the daily amount to the right edge.
                    layoutParams = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
                    )
                })
                addView(TextView(this@ApartadosActivity).apply {
                    text = money(r.porDiaUsd) + "/día"
                    setTextColor(getColor(R.color.cp_brand))
                    textSize = 16f
                    setTypeface(typeface, Typeface.BOLD)
                })
            })

            // Debajo: cuánto es al mes y (si hay) el saldo acumulado real.
            addView(TextView(this@ApartadosActivity).apply {
                text = "${money(r.mensualUsd)} al mes" +
                    if (km > 0.1) " · hoy ${money(r.hoyUsd)}" else ""
                setTextColor(getColor(R.color.cp_text_dim))
                textSize = 12f
                setPadding(0, dpx(3), 0, 0)
            })
            // saldoDebidoUsd is null for depreciation and whenever the vehicle's km is not
            // positive; in that case this line is left out.
            val saldo = r.saldoDebidoUsd
            if (saldo != null) {
                // Referencia al costo del servicio y a los km que faltan para el próximo.
                val ref = r.costoEventoUsd?.let { " (de ${money(it)})" } ?: ""
                // proximoEnKm ranges from 1 to cadaKm. For example, at 13154 km with cadaKm 5000,
                // it is 5000 - 3154 = 1846.
                val prox = r.proximoEnKm?.let { " · toca en ~${formatoKm(it)} km" } ?: ""
                addView(TextView(this@ApartadosActivity).apply {
                    text = "Deberías llevar apartado ${money(saldo)}$ref$prox"
                    setTextColor(getColor(R.color.cp_text))
                    textSize = 12f
                    setPadding(0, dpx(3), 0, 0)
                })
            }
        }

    private fun bordeRedondeado(): GradientDrawable = GradientDrawable().apply {
        cornerRadius = dpx(14).toFloat()
        setColor(getColor(R.color.cp_surface))
        setStroke(dpx(1), getColor(R.color.cp_line))
    }

    /**
     * The result is truncated, not rounded. At density 2.75, 14 dp gives 38.5, which becomes 38
     * px.
     */
    private fun dpx(v: Int) = (v * resources.displayMetrics.density).toInt()

    /** "$4,52": dos decimales con coma decimal. */
    private fun money(v: Double): String {
        // Locale.US always uses '.' as the decimal point and adds no grouping, so the replace
        // changes only the decimal mark. For example, 1234.5 becomes "$1234,50".
        val raw = String.format(Locale.US, "%.2f", v)
        return "$" + raw.replace('.', ',')
    }

    /** km enteros con punto de miles (3154 -> "3.154"), para no confundir con dólares. */
    private fun formatoKm(v: Int): String {
        // Locale.US groups with commas, which are then swapped for dots, so 3154 becomes "3,154"
        // and then "3.154".
        val raw = String.format(Locale.US, "%,d", v)
        return raw.replace(',', '.')
    }
}
