package com.brarebex.copiloto

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.ObdScannerService.Estado
import com.brarebex.copiloto.ObdScannerService.Pedido
import com.brarebex.copiloto.databinding.ActivityObdBinding
import kotlin.math.abs

/**
 * Pantalla OBD: adaptadores emparejados, conexión por [ObdScannerService], lecturas
 * vivas por sección, DTCs, VIN, mantenimiento, salud del carro y autoconexión.
 */
class ObdActivity : AppCompatActivity() {

    private lateinit var b: ActivityObdBinding
    private val alCambiar: () -> Unit = { mostrar() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityObdBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Escáner OBD"
        b.btnObdRefresh.setOnClickListener {
            if (ObdScannerService.estado == Estado.LEYENDO) ObdScannerService.pedir(Pedido.REFRESCAR)
            listarAdaptadores()
            mostrar()
        }
        b.btnObdStop.setOnClickListener {
            ObdScannerService.stop(this)
            aviso("OBD detenido")
        }
        b.btnObdSettings.setOnClickListener {
            ObdAutoConnect.setHabilitado(this, !ObdAutoConnect.habilitado(this))
            if (ObdAutoConnect.habilitado(this)) ObdAutoConnect.iniciarSiCorresponde(this)
            mostrar()
        }
        b.btnRpmGrafica.setOnClickListener { startActivity(Intent(this, RpmReplayActivity::class.java)) }
        b.btnDecodeVin.setOnClickListener {
            if (ObdScannerService.estado == Estado.LEYENDO) {
                ObdScannerService.pedir(Pedido.VIN)
                aviso("Leyendo VIN…")
            } else aviso("Conecta primero un adaptador")
        }
        b.btnDiagnosticoIa.setOnClickListener { aviso("Diagnóstico iA no disponible todavía") }
    }

    override fun onStart() {
        super.onStart()
        ObdScannerService.oyentes.add(alCambiar)
        listarAdaptadores()
        mostrar()
    }

    override fun onStop() {
        ObdScannerService.oyentes.remove(alCambiar)
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        listarAdaptadores()
    }

    private fun aviso(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    private fun listarAdaptadores() {
        val lista = b.listObdDevices
        lista.removeAllViews()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_CONNECT), 1)
            lista.addView(Filas.texto(this, "Permite el acceso a Bluetooth para ver tus adaptadores.", color = R.color.cp_text_dim))
            return
        }
        val adaptador = getSystemService(BluetoothManager::class.java)?.adapter
        val emparejados = adaptador?.takeIf { it.isEnabled }?.bondedDevices.orEmpty()
        if (emparejados.isEmpty()) {
            val msg = if (adaptador?.isEnabled == true) "No hay adaptadores emparejados: empareja tu ELM327 en los ajustes de Bluetooth."
                else "Bluetooth apagado o no disponible."
            lista.addView(Filas.texto(this, msg, color = R.color.cp_text_dim))
            return
        }
        val elegido = ObdAutoConnect.direccion(this)
        for (d in emparejados.sortedBy { it.address }) {
            val nombre = d.name ?: d.address
            val marca = if (d.address == elegido) "✓ " else ""
            lista.addView(Filas.boton(this, "$marca$nombre · ${d.address}") {
                ObdAutoConnect.setDireccion(this, d.address)
                ObdScannerService.start(this, d.address)
                b.txtObdStatus.text = "Conectando a $nombre…"
                listarAdaptadores()
            })
        }
    }

    private fun mostrar() {
        b.btnObdSettings.text = "Auto-conectar: " + if (ObdAutoConnect.habilitado(this)) "sí" else "no"
        b.secMantenimiento.text = mantenimiento()
        val d = ObdScannerService.datos
        val punto = when (ObdScannerService.estado) {
            Estado.LEYENDO -> "🟢"; Estado.CONECTANDO -> "🟡"; Estado.PROBLEMA -> "🔴"; Estado.APAGADO -> "⚪"
        }
        b.txtObdStatus.text = "$punto ${ObdScannerService.mensaje}" +
            if (d != null && ObdScannerService.estado == Estado.LEYENDO)
                "\n${d.elmVersion.substringAfter("ATZ").trim()} · ${d.protocolo.ifBlank { "protocolo ?" }}" else ""
        if (d == null) return
        b.secMotor.text = lineas(d, MOTOR)
        b.secCombustible.text = lineas(d, COMBUSTIBLE)
        b.secThrottle.text = lineas(d, ACELERADOR)
        b.secElectrico.text = lineas(d, ELECTRICO)
        b.secEmisiones.text = lineas(d, EMISIONES)
        b.secDistancias.text = lineas(d, DISTANCIAS)
        b.secDerivados.text = derivados(d)
        b.secPids.text = if (d.soportados.isEmpty()) "El carro no informó sus PIDs"
            else "${d.soportados.size}: " + d.soportados.sorted().joinToString(" ") { it.substring(2) }
        b.secSesion.text = "Adaptador: ${d.dispositivo}\nDesde: ${Filas.fecha(d.inicioMs)}" +
            " · muestras RPM: ${d.muestrasRpm} · máx ${num(d.rpmMax)} rpm" +
            if (d.ultimaLecturaMs > 0) "\nÚltima lectura: ${Filas.fecha(d.ultimaLecturaMs, "HH:mm:ss")}" else ""
        b.secVehiculo.text = "VIN: ${d.vin ?: "—"}\nCalibración: ${d.calibracion ?: "—"}\nECU: ${d.ecu ?: "—"}"
        b.secDtcs.text = dtcs(d)
        val (puntos, razones) = salud(d)
        b.healthScoreNumber.text = "$puntos/100"
        b.healthScoreLabel.text = when {
            puntos >= 85 -> "Salud del carro: buena"
            puntos >= 60 -> "Salud del carro: revisar pronto"
            else -> "Salud del carro: atención"
        }
        b.healthScoreRazones.text = razones.ifEmpty { listOf("Sin códigos ni lecturas fuera de rango") }.joinToString("\n") { "• $it" }
    }

    private fun lineas(d: ObdScannerService.Datos, pids: List<ObdPid>): String =
        pids.mapNotNull { p -> d.valores[p.code]?.let { "${p.label}: ${num(it)} ${p.unit}" } }
            .ifEmpty { listOf("Sin datos") }.joinToString("\n")

    private fun derivados(d: ObdScannerService.Datos): String {
        val v = d.valores
        val out = ArrayList<String>()
        // Mezcla estequiométrica 14.7:1 y gasolina de 740 g/L.
        val lh = v[ObdPids.FUEL_RATE.code] ?: v[ObdPids.MAF.code]?.let { it * 3600 / (14.7 * 740) }
        lh?.let { out += "Consumo: ${num(it)} L/h" }
        val kmh = v[ObdPids.SPEED.code]
        if (lh != null && lh > 0 && kmh != null && kmh > 0) out += "Rendimiento: ${num(kmh / lh)} km/L"
        v[ObdPids.RUN_TIME.code]?.let { out += "Motor encendido: ${RpmChartView.duracion(it.toLong() * 1000)}" }
        return out.ifEmpty { listOf("Sin datos suficientes") }.joinToString("\n")
    }

    private fun dtcs(d: ObdScannerService.Datos): String {
        fun lista(c: List<String>) = if (c.isEmpty()) "ninguno" else c.joinToString(", ") { "$it (${sistema(it)})" }
        val out = mutableListOf(
            "Almacenados: ${lista(d.dtcs)}",
            "Pendientes: ${lista(d.pendientes)}",
            "Permanentes: ${lista(d.permanentes)}",
        )
        if (d.congelado.isNotEmpty()) out += "Freeze-frame: " + d.congelado.entries.joinToString(" · ") { (code, v) ->
            ObdPids.byCode[code]?.let { "${it.label} ${num(v)} ${it.unit}" } ?: code
        }
        if (d.monitores.isNotEmpty()) out += "Monitores (modo 06): " + d.monitores.joinToString(", ") { "TID ${it.first}" }
        return out.joinToString("\n")
    }

    private fun mantenimiento(): String {
        val km = EconomicsStore.load(this).kmActualVehiculo
        if (km <= 0) return "Pon el kilometraje actual en Mi negocio para calcular los próximos servicios."
        return "Odómetro: $km km\n" + Mantenimiento.proximos(km).take(5).joinToString("\n") {
            "${it.servicio.emoji} ${it.servicio.nombre}: a los ${it.proximoKm} km (faltan ${it.kmRestantes})"
        }
    }

    companion object {
        private val MOTOR = with(ObdPids) { listOf(RPM, SPEED, ENGINE_LOAD, ABS_LOAD, COOLANT, OIL_TEMP, INTAKE_TEMP, AMB_TEMP, TIMING_ADV, MAP, BARO, MAF, RUN_TIME) }
        private val COMBUSTIBLE = with(ObdPids) { listOf(FUEL_LEVEL, FUEL_RATE, FUEL_PRESS, STFT_B1, LTFT_B1, EQUIV_RATIO) }
        private val ACELERADOR = with(ObdPids) { listOf(THROTTLE, THROTTLE_R, ABS_THR_B, CMD_THROTTLE, PEDAL_D, PEDAL_E) }
        private val ELECTRICO = listOf(ObdPids.VOLTAGE)
        private val EMISIONES = with(ObdPids) { listOf(O2_B1S1_V, O2_B1S2_V, CAT_T_B1S1, CAT_T_B2S1) }
        private val DISTANCIAS = with(ObdPids) { listOf(DIST_MIL, DIST_CLEAR, WARMUPS, TIME_MIL, TIME_CLEAR) }

        fun num(v: Double): String = when {
            v % 1.0 == 0.0 || abs(v) >= 100 -> "%.0f".format(v)
            abs(v) >= 10 -> "%.1f".format(v)
            else -> "%.2f".format(v)
        }

        /** P motor y transmisión, C chasis, B carrocería, U red del carro. */
        fun sistema(dtc: String) = when (dtc.firstOrNull()) {
            'P' -> "motor"; 'C' -> "chasis"; 'B' -> "carrocería"; else -> "red"
        }

        /** Puntaje 0–100 desde los códigos y las lecturas, con sus razones. */
        fun salud(d: ObdScannerService.Datos): Pair<Int, List<String>> {
            var p = 100
            val r = ArrayList<String>()
            fun restar(n: Int, s: String) { p -= n; r += s }
            if (d.dtcs.isNotEmpty()) restar(15 * d.dtcs.size, "${d.dtcs.size} código(s) almacenado(s): check engine")
            if (d.permanentes.isNotEmpty()) restar(10 * d.permanentes.size, "${d.permanentes.size} código(s) permanente(s)")
            if (d.pendientes.isNotEmpty()) restar(7 * d.pendientes.size, "${d.pendientes.size} código(s) pendiente(s)")
            val v = d.valores
            v[ObdPids.COOLANT.code]?.let { if (it > 105) restar(15, "Refrigerante alto: ${num(it)} °C") }
            v[ObdPids.VOLTAGE.code]?.let {
                if (it < 12.2) restar(10, "Voltaje bajo: ${num(it)} V")
                else if (it > 15.0) restar(10, "Voltaje alto: ${num(it)} V")
            }
            v[ObdPids.LTFT_B1.code]?.let { if (abs(it) > 10) restar(10, "Mezcla corregida a largo plazo: ${num(it)} %") }
            return p.coerceIn(0, 100) to r
        }
    }
}
