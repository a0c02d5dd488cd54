/*
 * Shows the business settings as an editable form and turns the form back into a settings object.
 * render builds every row from one EconomicsAjustes and records each input in campos, gastos or
 * servicios. It also remembers that object in actual. leer reads those inputs back on top of
 * actual. Because of this, render must run before leer, and the keys used in render must match
 * those read in leer. Guardar and Restaurar both end by calling render again, so the form and the
 * derived card always reflect the settings just applied.
 */
package com.brarebex.copiloto

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.brarebex.copiloto.databinding.ActivityMiNegocioBinding

/**
 * "Mi negocio": los ajustes de economía (EconomicsAjustes) editables, campo por campo.
 * Guardar los guarda (y los sube a la nube); Restaurar pone los de fábrica del tipo elegido.
 */
class MiNegocioActivity : AppCompatActivity() {

    /**
     * View binding, assigned in onCreate before anything else touches the layout.
     */
    private lateinit var b: ActivityMiNegocioBinding
    /**
     * The settings last rendered; leer copies from it, so any field without an input keeps this
     * value.
     */
    private lateinit var actual: EconomicsAjustes
    /**
     * Maps each key passed to num to its input; leer uses getValue, so a key missing here throws.
     */
    private val campos = HashMap<String, EditText>()
    /**
     * Keeps the order of gastosVida, so leer can rebuild the list item by item.
     */
    private val gastos = ArrayList<Pair<GastoVida, EditText>>()
    private val servicios = ArrayList<Triple<ServicioMant, EditText, EditText>>()
    private lateinit var swKmlAuto: SwitchCompat
    private lateinit var swSoloViajes: SwitchCompat
    /**
     * The spinner shows these values in this same order, so a spinner position is used directly as
     * an index into tipos.
     */
    private val tipos = VehicleType.values()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMiNegocioBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Mi negocio"
        b.spinnerVehiculo.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, tipos.map { nombreTipo(it) }
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        // The first build of the form uses whatever EconomicsStore.load returns.
        render(EconomicsStore.load(this))

        b.btnGuardar.setOnClickListener {
            val a = leer()
            EconomicsStore.save(this, a)
            // Rendering again with the saved object resets actual and recomputes the cost-per-km
            // and hourly-goal card from the new values.
            render(a)
            Toast.makeText(this, "Guardado", Toast.LENGTH_SHORT).show()
        }
        b.btnRestaurar.setOnClickListener {
            // The type is read before render, because render changes the spinner selection.
            val tipo = tipos[b.spinnerVehiculo.selectedItemPosition]
            // The defaults are only shown and put in actual, not stored; pressing Guardar
            // afterwards saves them together with any later edits.
            render(EconomicsAjustes.defaults(tipo))
            Toast.makeText(this, "Valores de ${nombreTipo(tipo)}: toca Guardar para quedarte con ellos",
                Toast.LENGTH_LONG).show()
        }
        b.btnApartados.setOnClickListener { startActivity(Intent(this, ApartadosActivity::class.java)) }
    }

    /**
     * The when has no else branch, so adding a VehicleType forces a label to be added here.
     */
    private fun nombreTipo(t: VehicleType) = when (t) {
        VehicleType.SEDAN -> "Sedán"
        VehicleType.COMPACTO -> "Compacto"
        VehicleType.SUV -> "Camioneta (SUV)"
        VehicleType.VAN -> "Van"
        VehicleType.MOTO -> "Moto"
    }

    private fun render(a: EconomicsAjustes) {
        actual = a
        // tipos holds every enum value, so indexOf always finds the type.
        b.spinnerVehiculo.setSelection(tipos.indexOf(a.tipoVehiculo))
        val c = b.container
        // Old rows and their input references are dropped together, so leer never reads a stale
        // field.
        c.removeAllViews()
        campos.clear(); gastos.clear(); servicios.clear()

        // Solo lo derivado que decide el semáforo: costo por km y meta por hora.
        c.addView(Filas.tarjeta(this).apply {
            addView(Filas.texto(this@MiNegocioActivity,
                "Costo por km: $" + String.format(java.util.Locale.US, "%.3f", a.costoTotalUsdPorKm).replace('.', ','),
                15f, R.color.cp_brand, true))
            addView(Filas.texto(this@MiNegocioActivity, "Meta por hora: ${Filas.money(a.metaHoraUsd)}",
                15f, R.color.cp_brand, true))
        })

        c.addView(Filas.seccion(this, "Carro"))
        num("kml", "Rendimiento (km por litro)", a.kmPorLitro)
        swKmlAuto = interruptor("Usar el km/L detectado" +
            if (a.kmLAutoDetectado > 0.0) " (${String.format(java.util.Locale.US, "%.1f", a.kmLAutoDetectado)})" else "",
            a.kmLAutoDetectEnabled)
        num("gas", "Gasolina ($ por litro)", a.precioGasolinaUsdLitro)
        num("desgaste", "Desgaste ($ por km)", a.desgasteUsdPorKm)
        num("mant", "Mantenimiento ($ por km, sin lista)", a.mantenimientoUsdPorKm)
        num("precio", "Precio del vehículo ($)", a.precioVehiculoUsd)
        num("vida", "Vida útil (años)", a.vidaUtilAnios)
        // Passing false marks an integer field; leer reads it back through i().
        num("kmActual", "Km actual del vehículo", a.kmActualVehiculo, false)

        c.addView(Filas.seccion(this, "Trabajo"))
        num("kmMes", "Km al mes", a.kmMensualesTotales, false)
        num("dias", "Días de trabajo al mes", a.diasTrabajoMes, false)
        num("horas", "Horas de trabajo al día", a.horasTrabajoDia, false)
        num("costoVida", "Costo de vida al mes ($, sin lista)", a.costoVidaMensualUsd)
        num("ahorro", "Ahorro para renovar al mes ($)", a.ahorroRenovacionMensualUsd)
        num("meta", "Meta por hora fija ($, 0 = automática)", a.metaHoraOverrideUsd)
        num("overhead", "Tiempo perdido por viaje (min)", a.overheadMinPorViaje)
        swSoloViajes = interruptor("Calcular solo con los viajes", a.calcularSoloViajes)

        c.addView(Filas.seccion(this, "Gastos de vida (al mes)"))
        a.gastosVida.forEach { g ->
            val e = Filas.campo(this, g.monto)
            gastos += g to e
            c.addView(Filas.fila(this, "${g.emoji}  ${g.nombre}", e))
        }

        c.addView(Filas.seccion(this, "Servicios de mantenimiento (cada km · costo $)"))
        a.serviciosMant.forEach { s ->
            val km = Filas.campo(this, s.cadaKm, false)
            val costo = Filas.campo(this, s.costoUsd)
            servicios += Triple(s, km, costo)
            c.addView(Filas.fila(this, s.nombre, km, costo))
        }
    }

    /**
     * The row is added to the container at once, so the order of calls is the order on screen.
     */
    private fun num(clave: String, etiqueta: String, valor: Number, decimal: Boolean = true) {
        val e = Filas.campo(this, valor, decimal)
        campos[clave] = e
        b.container.addView(Filas.fila(this, etiqueta, e))
    }

    /**
     * The switch is appended to the container as it is created; its reference is returned so leer
     * can read isChecked.
     */
    private fun interruptor(etiqueta: String, on: Boolean) = SwitchCompat(this).apply {
        text = etiqueta
        isChecked = on
        setTextColor(getColor(R.color.cp_text))
        b.container.addView(this)
    }

    /** Los ajustes tal como están escritos en pantalla. */
    private fun leer(): EconomicsAjustes {
        val a = actual
        fun d(k: String, v: Double) = Filas.numero(campos.getValue(k), v)
        // The text is read as a double and then truncated, so 7.9 becomes 7.
        fun i(k: String, v: Int) = d(k, v.toDouble()).toInt()
        // copy keeps any field of actual that has no input on screen.
        return a.copy(
            tipoVehiculo = tipos[b.spinnerVehiculo.selectedItemPosition],
            kmPorLitro = d("kml", a.kmPorLitro),
            kmLAutoDetectEnabled = swKmlAuto.isChecked,
            precioGasolinaUsdLitro = d("gas", a.precioGasolinaUsdLitro),
            desgasteUsdPorKm = d("desgaste", a.desgasteUsdPorKm),
            mantenimientoUsdPorKm = d("mant", a.mantenimientoUsdPorKm),
            precioVehiculoUsd = d("precio", a.precioVehiculoUsd),
            vidaUtilAnios = d("vida", a.vidaUtilAnios),
            kmActualVehiculo = i("kmActual", a.kmActualVehiculo),
            kmMensualesTotales = i("kmMes", a.kmMensualesTotales),
            diasTrabajoMes = i("dias", a.diasTrabajoMes),
            horasTrabajoDia = i("horas", a.horasTrabajoDia),
            costoVidaMensualUsd = d("costoVida", a.costoVidaMensualUsd),
            ahorroRenovacionMensualUsd = d("ahorro", a.ahorroRenovacionMensualUsd),
            metaHoraOverrideUsd = d("meta", a.metaHoraOverrideUsd),
            overheadMinPorViaje = d("overhead", a.overheadMinPorViaje),
            calcularSoloViajes = swSoloViajes.isChecked,
            gastosVida = gastos.map { (g, e) -> g.copy(monto = Filas.numero(e, g.monto)) },
            serviciosMant = servicios.map { (s, km, costo) ->
                s.copy(cadaKm = Filas.numero(km, s.cadaKm.toDouble()).toInt(), costoUsd = Filas.numero(costo, s.costoUsd))
            }
        )
    }
}
