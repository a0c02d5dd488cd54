package com.brarebex.copiloto

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityCuentasDiaBinding

/**
 * "Cuentas del día": los viajes de hoy según TripLedger, con sus totales. Un viaje se puede
 * marcar cancelado o restaurar (TripCorrections) y a uno provisional se le pone el monto o se
 * borra (ProvisionalStore).
 */
class CuentasDiaActivity : AppCompatActivity() {

    private lateinit var b: ActivityCuentasDiaBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityCuentasDiaBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Cuentas del día"
        render()
    }

    private fun render() {
        val ahora = System.currentTimeMillis()
        val hoy = Filas.fecha(ahora, "yyyy-MM-dd")
        b.txtFecha.text = Filas.fecha(ahora, "EEEE d 'de' MMMM").replaceFirstChar { it.uppercase() }
        // Mismo día local que usa la jornada (yyyy-MM-dd del ts del aceptado).
        val viajes = TripLedger.viajes(this).filter { Filas.fecha(it.tsAceptado, "yyyy-MM-dd") == hoy }
        val validos = viajes.filter { !it.cancelado }
        fun suma(clave: String) = validos.sumOf { it.aceptado.optDouble(clave, 0.0) }
        // Neto del viaje cuando la línea lo trae; si no (provisional), su bruto.
        b.txtTotalNeto.text = Filas.money(validos.sumOf { it.aceptado.optDouble("neto_usd", it.brutoUsd) })
        b.txtNetoLabel.text = "Neto de ${validos.size} viaje" + if (validos.size == 1) "" else "s"
        val cancelados = viajes.size - validos.size
        b.txtDesglose.text = "Bruto ${Filas.money(validos.sumOf { it.brutoUsd })}" +
            " · gasolina ${Filas.money(suma("combustible_usd"))}" +
            " · desgaste ${Filas.money(suma("desgaste_usd"))}" +
            " · mantenimiento ${Filas.money(suma("mantenimiento_usd"))}" +
            if (cancelados > 0) " · $cancelados cancelado" + (if (cancelados == 1) "" else "s") else ""

        b.listaViajes.removeAllViews()
        Filas.visible(b.txtVacio, viajes.isEmpty())
        viajes.asReversed().forEach { b.listaViajes.addView(fila(it)) }
    }

    private fun fila(v: TripLedger.Viaje): LinearLayout = Filas.tarjeta(this).apply {
        val estado = when {
            v.provisional -> "  · por confirmar"
            v.cancelado -> "  · cancelado"
            else -> ""
        }
        val color = when {
            v.cancelado -> R.color.cp_red
            v.provisional -> R.color.cp_amber
            else -> R.color.cp_text
        }
        addView(Filas.texto(context, "${Filas.fecha(v.tsAceptado)}   ${Filas.money(v.brutoUsd)}$estado",
            15f, color, true))
        if (v.aceptado.has("neto_usd")) {
            addView(Filas.texto(context, "Neto ${Filas.money(v.aceptado.optDouble("neto_usd"))}",
                12f, R.color.cp_text_dim))
        }
        val ts = v.tsAceptado
        if (v.provisional) {
            val monto = Filas.campo(context, v.brutoUsd)
            addView(Filas.fila(context, "Monto cobrado ($)", monto,
                Filas.boton(context, "Guardar") {
                    ProvisionalStore.setMonto(context, ts, Filas.numero(monto, v.brutoUsd))
                    render()
                },
                Filas.boton(context, "Borrar") {
                    ProvisionalStore.borrar(context, ts)
                    Toast.makeText(context, "Viaje borrado", Toast.LENGTH_SHORT).show()
                    render()
                }))
            return@apply
        }
        // La corrección va por el ts_ms del reporte, como la lee TripLedger.
        val tsRep = v.report?.optLong("ts_ms", 0L) ?: 0L
        if (tsRep <= 0L) return@apply
        if (TripCorrections.estaCancelado(context, tsRep)) {
            addView(Filas.boton(context, "Restaurar") { TripCorrections.deshacer(context, tsRep); render() })
        } else if (!v.cancelado) {
            addView(Filas.boton(context, "Marcar cancelado") { TripCorrections.marcarCancelado(context, tsRep); render() })
        }
    }
}
