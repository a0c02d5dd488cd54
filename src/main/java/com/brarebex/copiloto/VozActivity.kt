/*
 * Lets the driver turn each spoken piece in TtsHelper.PIEZAS on or off. It shows how long the
 * active pieces take against a fixed ten-second offer window. Every toggle writes through
 * TtsHelper.setPieza and recomputes that budget. The restore button resets the pieces and redraws
 * every switch. The test button speaks a sample offer that CherryPickerEngine computes from the
 * driver's saved economics.
 */
package com.brarebex.copiloto

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityVozBinding
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlin.math.roundToInt

/**
 * "Qué lee la voz": un interruptor por pieza de TtsHelper.PIEZAS (prefs copiloto_voz),
 * cuánto tardan en decirse contra el tiempo para aceptar, probar y restaurar.
 */
class VozActivity : AppCompatActivity() {

    private lateinit var b: ActivityVozBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityVozBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Qué lee la voz"
        // TtsHelper is initialised here, before any piece state is read or any sample is spoken.
        TtsHelper.init(this)
        pintarPiezas()
        b.btnProbarVoz.setOnClickListener { probar() }
        b.btnRestaurarVoz.setOnClickListener {
            TtsHelper.restaurar(this)
            pintarPiezas()
            Toast.makeText(this, "Piezas de fábrica restauradas", Toast.LENGTH_SHORT).show()
        }
    }

    private fun pintarPiezas() {
        // The container is cleared first because this also runs after a restore; otherwise every
        // switch would be added a second time.
        b.containerPiezas.removeAllViews()
        for (p in TtsHelper.PIEZAS) {
            b.containerPiezas.addView(SwitchMaterial(this).apply {
                text = "%s (~%.1f s)".format(p.label, p.segundos)
                tag = p.key
                textSize = 16f
                // The checked state is set before the listener is attached, so loading the saved
                // state does not call setPieza again.
                isChecked = TtsHelper.piezaActiva(this@VozActivity, p.key)
                setOnCheckedChangeListener { _, on ->
                    TtsHelper.setPieza(this@VozActivity, p.key, on)
                    pintarPresupuesto()
                }
            })
        }
        pintarPresupuesto()
    }

    private fun pintarPresupuesto() {
        val seg = TtsHelper.PIEZAS.filter { TtsHelper.piezaActiva(this, it.key) }.sumOf { it.segundos }
        // Example: active pieces of 4.5 s and 7.0 s sum to 11.5 s, which gives 115%. The bar is
        // capped at 100 and the text turns red.
        val pct = (seg / VENTANA_SEG * 100).roundToInt()
        val largo = seg > VENTANA_SEG
        b.progressPresupuesto.progress = pct.coerceAtMost(100)
        b.txtPresupuesto.text = "La voz tarda ~%.1f s de los %.0f s para aceptar (%d%%)".format(seg, VENTANA_SEG, pct) +
            if (largo) "\nDemasiado largo: la oferta se iría antes de terminar." else ""
        b.txtPresupuesto.setTextColor(getColor(if (largo) R.color.cp_red else R.color.cp_text))
    }

    private fun probar() {
        val muestra = ofertaDeEjemplo()
        // If the engine is not ready, the sample is shown as text in a toast instead of being
        // spoken.
        if (!TtsHelper.estaListo()) {
            Toast.makeText(this, "La voz aún no está lista: " + TtsHelper.texto(this, muestra), Toast.LENGTH_LONG).show()
            return
        }
        TtsHelper.speakResult(this, muestra)
    }

    /** Una oferta típica evaluada con los ajustes del conductor. */
    private fun ofertaDeEjemplo(): CherryPickerResult = CherryPickerEngine.calcular(
        CherryPickerInput(precioUsd = 6.5, pickupKm = 2.1, pickupMin = 6, tripKm = 8.4, tripMin = 18, paymentMethod = "cash"),
        EconomicsStore.load(this)
    )

    companion object {
        /** Lo que suele durar la tarjeta de oferta antes de irse. */
        private const val VENTANA_SEG = 10.0
    }
}
