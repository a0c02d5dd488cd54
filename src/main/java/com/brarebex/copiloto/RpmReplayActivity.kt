package com.brarebex.copiloto

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityRpmReplayBinding

/**
 * Pantalla RPM: sesiones de [RpmLogStore] en la gráfica con el umbral punteado,
 * su reproducción (play / velocidad / barra), las RPM en vivo del OBD, el umbral,
 * el modo enfoque y el borrado.
 */
class RpmReplayActivity : AppCompatActivity() {

    private lateinit var b: ActivityRpmReplayBinding
    private var sesiones: List<RpmLogStore.Session> = emptyList()
    private var muestras: List<RpmLogStore.Sample> = emptyList()
    private var tCursor = 0L
    private var velocidad = 1
    private var reproduciendo = false
    private val handler = Handler(Looper.getMainLooper())
    private val alCambiar: () -> Unit = { mostrarVivo() }
    private val paso = object : Runnable {
        override fun run() {
            avanzar()
            if (reproduciendo) handler.postDelayed(this, PASO_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityRpmReplayBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "RPM"
        ponerUmbral(RpmLogStore.thresholdRpm(this))
        b.switchFocus.isChecked = RpmLogStore.isFocusMode(this)
        b.rpmChart.enfoque = b.switchFocus.isChecked
        b.switchFocus.setOnCheckedChangeListener { _, on ->
            RpmLogStore.setFocusMode(this, on)
            b.rpmChart.enfoque = on
        }
        b.spinnerSesion.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) = elegir(pos)
            override fun onNothingSelected(p: AdapterView<*>?) = Unit
        }
        b.seekReplay.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) irA(progress)
            }
            override fun onStartTrackingTouch(s: SeekBar?) = Unit
            override fun onStopTrackingTouch(s: SeekBar?) = Unit
        })
        b.btnPlay.setOnClickListener { if (reproduciendo) pausar() else reproducir() }
        b.btnSpeed.setOnClickListener {
            velocidad = if (velocidad >= 16) 1 else velocidad * 2
            b.btnSpeed.text = "${velocidad}x"
        }
        b.btnRefreshChart.setOnClickListener { cargar() }
        b.btnApplyThreshold.setOnClickListener { aplicarUmbral() }
        b.btnClearRpm.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Borrar registros de RPM")
                .setMessage("Se borran todas las sesiones grabadas.")
                .setPositiveButton("Borrar") { _, _ ->
                    RpmLogStore.clear(this)
                    cargar()
                }
                .setNegativeButton("Cancelar", null)
                .show()
        }
        cargar()
    }

    override fun onStart() {
        super.onStart()
        ObdScannerService.oyentes.add(alCambiar)
        mostrarVivo()
    }

    override fun onStop() {
        ObdScannerService.oyentes.remove(alCambiar)
        pausar()
        super.onStop()
    }

    private fun cargar() {
        pausar()
        sesiones = RpmLogStore.readSessions(this).asReversed()
        val nombres = sesiones.map {
            "${Filas.fecha(it.startMs, "dd/MM HH:mm")} · ${RpmChartView.duracion(it.durationMs)} · ${it.samples.size} muestras"
        }.ifEmpty { listOf("Sin sesiones grabadas") }
        b.spinnerSesion.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, nombres)
        elegir(0)
    }

    private fun elegir(pos: Int) {
        pausar()
        muestras = sesiones.getOrNull(pos)?.samples.orEmpty()
        b.rpmChart.setMuestras(muestras)
        b.seekReplay.max = (muestras.size - 1).coerceAtLeast(0)
        b.seekReplay.progress = 0
        b.txtStats.text = estadisticas()
    }

    private fun estadisticas(): String {
        if (muestras.isEmpty()) return "Aún no hay RPM grabadas: conecta el OBD para grabar."
        val umbral = RpmLogStore.thresholdRpm(this)
        val sobre = muestras.count { it.rpm > umbral } * 100 / muestras.size
        return "Duración: ${RpmChartView.duracion(muestras.last().t - muestras.first().t)} · ${muestras.size} muestras\n" +
            "Promedio: ${muestras.sumOf { it.rpm } / muestras.size} rpm · máx ${muestras.maxOf { it.rpm }} rpm\n" +
            "Sobre el umbral ($umbral rpm): $sobre% de las muestras"
    }

    private fun ponerUmbral(v: Int) {
        b.editThreshold.setText(v.toString())
        b.rpmChart.umbral = v
        b.rpmLive.umbral = v
    }

    private fun aplicarUmbral() {
        val v = b.editThreshold.text.toString().trim().toIntOrNull()
        if (v == null) {
            b.editThreshold.error = "Escribe las RPM del umbral"
            return
        }
        RpmLogStore.setThresholdRpm(this, v)
        val guardado = RpmLogStore.thresholdRpm(this)
        ponerUmbral(guardado)
        b.txtStats.text = estadisticas()
        Toast.makeText(this, "Umbral guardado: $guardado rpm", Toast.LENGTH_SHORT).show()
    }

    private fun mostrarVivo() {
        val rpm = ObdScannerService.rpmActual()
        b.txtLiveRpm.text = if (rpm == null) "— rpm" else "%.0f rpm".format(rpm)
        b.txtLiveStatus.text = if (rpm != null) "Leyendo OBD · ${ObdScannerService.datos?.dispositivo}" else ObdScannerService.mensaje
        b.rpmLive.setRpm(rpm)
    }

    private fun reproducir() {
        if (muestras.size < 2) return
        if (b.rpmChart.cursor < 0 || b.rpmChart.cursor >= muestras.size - 1) irA(0)
        reproduciendo = true
        b.btnPlay.text = "Pausa"
        handler.postDelayed(paso, PASO_MS)
    }

    private fun pausar() {
        reproduciendo = false
        handler.removeCallbacks(paso)
        b.btnPlay.text = "Reproducir"
    }

    private fun irA(i: Int) {
        val idx = i.coerceIn(0, (muestras.size - 1).coerceAtLeast(0))
        b.rpmChart.cursor = idx
        b.seekReplay.progress = idx
        tCursor = muestras.getOrNull(idx)?.t ?: 0L
    }

    /** Avanza el tiempo de la sesión PASO_MS × velocidad y lleva el cursor a la última muestra alcanzada. */
    private fun avanzar() {
        tCursor += PASO_MS * velocidad
        var i = b.rpmChart.cursor.coerceAtLeast(0)
        while (i + 1 < muestras.size && muestras[i + 1].t <= tCursor) i++
        b.rpmChart.cursor = i
        b.seekReplay.progress = i
        if (i >= muestras.size - 1) pausar()
    }

    companion object {
        private const val PASO_MS = 100L
    }
}
