package com.brarebex.copiloto

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.work.WorkManager
import com.brarebex.copiloto.databinding.ActivityMainBinding
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private const val TAG = "Copiloto/Main"

/**
 * Pantalla principal: cuatro secciones (Inicio, Cuentas, Carro, Ajustes) que cambia la barra
 * inferior. El extra `ir_ajustes` abre directo en Ajustes.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var b: ActivityMainBinding
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var periodo = Periodo.DIA

    /** Periodos del gráfico de ingresos: campo del calendario, barras y leyenda. */
    private enum class Periodo(val campo: Int, val barras: Int, val unidad: String, val fmt: String, val leyenda: String) {
        HORA(Calendar.HOUR_OF_DAY, 12, "hora", "HH'h'", "últimas 12 horas"),
        DIA(Calendar.DAY_OF_YEAR, 7, "día", "EEE d", "últimos 7 días"),
        SEMANA(Calendar.WEEK_OF_YEAR, 8, "semana", "d/M", "últimas 8 semanas"),
        MES(Calendar.MONTH, 12, "mes", "MMM", "últimos 12 meses"),
        ANO(Calendar.YEAR, 5, "año", "yyyy", "últimos 5 años")
    }

    private val pedirCaptura = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        val data = r.data
        if (r.resultCode == RESULT_OK && data != null) {
            ScreenCaptureService.start(this, r.resultCode, data)
            DiagLog.log(this, "main", "captura de pantalla concedida")
        } else {
            aviso("Sin permiso de captura: no se leerá la pantalla")
        }
        refrescar()
    }

    private val pedirGps = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { refrescar() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.bottomNav.setOnItemSelectedListener { mostrar(it.itemId); true }
        irAjustesSiPide(intent)
        enlazarBotones()

        // Al abrir: restaurar la jornada, traer la nube y dejar armados guardián, worker y alarma.
        JourneyTracker.init(applicationContext)
        if (AppState.pausaEsDeDiaAnterior(this)) AppState.reanudar(this)
        if (!AppState.estaPausado(this)) TelemetryUploadWorker.schedule(this)
        GuardianController.start(this)
        JourneyMidnightScheduler.programar(this)
        val app = applicationContext
        scope.launch {
            withContext(Dispatchers.IO) {
                EconomicsSync.pullYAplicar(app)
                JornadaSync.pullOtros(app)
            }
            refrescar()
        }

        if (!OnboardingActivity.hecho(this)) startActivity(Intent(this, OnboardingActivity::class.java))
        if (BatteryGuard.debeMostrarDialogo(this)) {
            BatteryGuard.marcarDialogoMostrado(this)
            confirmar("Deja a Copiloto trabajar en segundo plano",
                "Android puede dormir a Copiloto para ahorrar batería y dejarías de ver el semáforo. Permite que ignore la optimización de batería.",
                "Permitir", "Ahora no") { BatteryGuard.pedirExencion(this) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        irAjustesSiPide(intent)
    }

    override fun onResume() {
        super.onResume()
        // La barra restaura su pestaña sola (p. ej. al girar); la sección la sigue.
        mostrar(b.bottomNav.selectedItemId)
        refrescar()
    }

    override fun onPause() {
        super.onPause()
        val nombre = b.edtNombreTelefono.text.toString().trim()
        if (nombre.isNotEmpty() && nombre != DeviceId.telefonoNombre(this)) {
            DeviceId.setTelefonoNombre(this, nombre)
            JornadaSync.pushAsync(this)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun irAjustesSiPide(i: Intent?) {
        if (i?.getBooleanExtra("ir_ajustes", false) == true) b.bottomNav.selectedItemId = R.id.nav_ajustes
    }

    private fun mostrar(itemId: Int) {
        mapOf(
            R.id.nav_inicio to b.secInicio, R.id.nav_cuentas to b.secCuentas,
            R.id.nav_carro to b.secCarro, R.id.nav_ajustes to b.secAjustes
        ).forEach { (id, sec) -> sec.visibility = if (id == itemId) View.VISIBLE else View.GONE }
    }

    private fun enlazarBotones() {
        abre(b.btnCuentasDia, CuentasDiaActivity::class.java)
        abre(b.btnMisViajes, TripHistoryActivity::class.java)
        abre(b.btnObdScanner, ObdActivity::class.java)
        abre(b.cardChequeo, ObdActivity::class.java)
        abre(b.btnMiNegocio, MiNegocioActivity::class.java)
        abre(b.btnQueLeeLaVoz, VozActivity::class.java)
        abre(b.btnCapturas, CapturasActivity::class.java)
        b.btnEstadoCopiloto.setOnClickListener { dialogoEstado() }

        b.btnTerminarJornada.setOnClickListener {
            confirmar("¿Terminar la jornada?",
                "Se cierra el día con su reporte. La próxima actividad de Ridery abre una jornada nueva.", "Terminar") {
                JourneyTracker.cerrarJornada(this, "cierre manual")
                aviso("Jornada terminada")
                refrescar()
            }
        }
        b.cardA11yCaido.setOnClickListener { ajustes(Settings.ACTION_ACCESSIBILITY_SETTINGS) }
        b.cardBateria.setOnClickListener {
            if (!BatteryGuard.estaExento(this)) BatteryGuard.pedirExencion(this) else dialogoBlindajeOem()
        }
        b.cardRideryOcr.setOnClickListener { pedirCapturaPantalla() }
        b.btnLecturaYummy.setOnClickListener {
            if (ScreenCaptureService.estaActiva()) ScreenCaptureService.stop(this) else pedirCapturaPantalla()
            refrescar()
        }

        listOf(b.chipHora to Periodo.HORA, b.chipDia to Periodo.DIA, b.chipSemana to Periodo.SEMANA,
            b.chipMes to Periodo.MES, b.chipAno to Periodo.ANO).forEach { (chip, p) ->
            chip.setOnClickListener { periodo = p; renderGrafico(TripLedger.viajes(this)) }
        }

        b.btnGrant.setOnClickListener { ajustes(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) }
        b.btnGrantA11y.setOnClickListener { ajustes(Settings.ACTION_ACCESSIBILITY_SETTINGS) }
        b.btnGrantGps.setOnClickListener {
            pedirGps.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
        b.btnGrantOverlay.setOnClickListener {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }

        b.btnAddPackage.setOnClickListener {
            val pkg = b.edtNewPackage.text.toString().trim()
            if (!Regex("[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+").matches(pkg)) {
                b.edtNewPackage.error = "Paquete inválido (ej. com.ridery.conductores)"
            } else {
                CaptureStore.agregarPaquete(this, pkg)
                b.edtNewPackage.setText("")
                refrescar()
            }
        }
        b.btnClear.setOnClickListener {
            confirmar("¿Borrar el log de captura?",
                "Se borran los viajes, jornadas y eventos guardados en este teléfono.", "Borrar") {
                CaptureStore.clear(this)
                refrescar()
            }
        }
        b.btnShare.setOnClickListener { compartir(CaptureStore.logFile(this), "Log de captura de Copiloto") }
        b.btnEnviarDiag.setOnClickListener { compartir(DiagLog.file(this), "Diagnóstico de Copiloto") }
        b.btnBackupPublico.setOnClickListener { backupPublico() }

        b.seekFabAlpha.max = 100
        b.seekFabAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar, p: Int, fromUser: Boolean) {
                if (!fromUser) return
                OverlayService.setFabAlphaPct(this@MainActivity, p)
                b.txtFabAlphaValor.text = "${OverlayService.getFabAlphaPct(this@MainActivity)}%"
            }
            override fun onStartTrackingTouch(s: SeekBar) = Unit
            override fun onStopTrackingTouch(s: SeekBar) { s.progress = OverlayService.getFabAlphaPct(this@MainActivity) }
        })

        b.btnUploadNow.setOnClickListener {
            val app = applicationContext
            b.btnUploadNow.isEnabled = false
            scope.launch {
                val error = withContext(Dispatchers.IO) {
                    runCatching { TelemetryUploader.uploadPending(app) }.exceptionOrNull()
                }
                b.btnUploadNow.isEnabled = true
                if (error == null) aviso("Datos subidos a la nube")
                else { aviso("No se pudo subir: ${error.message}"); Log.w(TAG, "subir ahora falló: ${error.message}") }
            }
        }
        b.txtAppVersion.text = "Copiloto iA ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
    }

    private fun refrescar() {
        val aj = EconomicsStore.load(this)
        val viajes = TripLedger.viajes(this)
        renderInicio(aj)
        renderGrafico(viajes)
        renderMetaMes(aj, viajes)
        renderCarro(aj)
        renderAjustes()
    }

    // ── Inicio ──

    private fun renderInicio(aj: EconomicsAjustes) {
        val snap = JourneyTracker.snapshot()
        if (snap == null) b.txtJornadaResumen.setText(R.string.jornada_inactiva)
        else b.txtJornadaResumen.text = "${usd(snap.ingresoBrutoUsd)} · %.1f km · %d/%d ofertas aceptadas · modo %s"
            .format(snap.kmTotal, snap.numAceptadas, snap.numOfertas, snap.modoActual)
        b.txtHConectado.text = "Conectado: ${snap?.let { horas(it.horasConectado) } ?: "—"}"
        b.txtHViaje.text = "En viaje: ${snap?.let { horas(it.horasEnViaje) } ?: "—"}"
        b.txtHMuertas.text = "En espera: ${snap?.let { horas(it.horasMuertas) } ?: "—"}"
        b.txtUsdhConectado.text = "\$/h conectado: ${snap?.let { usd(it.brutoPorHoraUsd) } ?: "—"}"
        b.txtUsdhViaje.text = "\$/h en viaje: ${snap?.takeIf { it.horasEnViaje > 0.0 }?.let { usd(it.ingresoBrutoUsd / it.horasEnViaje) } ?: "—"}"
        b.btnTerminarJornada.isEnabled = snap != null

        // Meta del día como la calcula el overlay: meta/hora × horas de trabajo.
        val metaDia = aj.metaHoraUsd * aj.horasTrabajoDia
        val ingreso = snap?.ingresoBrutoUsd ?: 0.0
        val falta = (metaDia - ingreso).coerceAtLeast(0.0)
        b.txtMetaGrandeTitulo.text = if (metaDia > 0.0) "Meta del día ${usd(metaDia)}" else "Meta del día — (configura Mi negocio)"
        b.txtMetaGrandeSub.text = "Llevas ${usd(ingreso)}"
        b.txtMetaGrandeFoot.text = if (falta > 0.0) "Faltan ${usd(falta)}" else "¡Meta cumplida!"
        progreso(b.progressMeta, ingreso, metaDia)

        b.cardA11yCaido.visibility = vis(A11yHealthMonitor.estaCaido(this))
        b.txtA11yCaidoSub.text = "${A11yHealthMonitor.notifsHuerfanas(this)} ofertas de Ridery sin leer. Toca para reactivar Copiloto en Accesibilidad."

        val exento = BatteryGuard.estaExento(this)
        b.cardBateria.visibility = vis(!exento || BatteryGuard.necesitaBlindajeOem(this))
        if (!exento) {
            b.txtBateriaTitulo.text = "Android puede dormir a Copiloto"
            b.txtBateriaSub.text = "Toca para que ignore la optimización de batería."
        } else {
            b.txtBateriaTitulo.text = "Protección de ${Build.MANUFACTURER}"
            b.txtBateriaSub.text = "Tu teléfono puede cerrar Copiloto. Toca para ver cómo blindarlo."
        }

        val capturando = ScreenCaptureService.estaActiva()
        b.cardRideryOcr.visibility = vis(RideryOcrMode.activo(this) && !capturando)
        b.boxLecturaYummy.visibility = vis(AppsLeidas.yummy(this) || RideryOcrMode.activo(this))
        b.txtEstadoYummy.text = if (capturando) "Lectura de pantalla activa" else "Lectura de pantalla apagada"
        b.btnLecturaYummy.text = if (capturando) "Detener lectura" else "Activar lectura"
    }

    private fun dialogoBlindajeOem() {
        AlertDialog.Builder(this)
            .setTitle("Protección de ${Build.MANUFACTURER}")
            .setMessage("En Información de la app → Batería elige \"Sin restricciones\" y activa el inicio automático. Luego vuelve y confirma.")
            .setPositiveButton("Abrir ajustes") { _, _ -> BatteryGuard.abrirDetallesApp(this) }
            .setNeutralButton("Ya lo hice") { _, _ -> BatteryGuard.marcarBlindajeOemConfirmado(this); refrescar() }
            .show()
    }

    /** Lo que Copiloto sabe de sí mismo, en una lista. */
    private fun dialogoEstado() {
        val lectura = when {
            RideryOcrMode.activo(this) -> "por captura de pantalla (OCR)"
            A11yHealthMonitor.estaCaido(this) -> "accesibilidad caída (${A11yHealthMonitor.notifsHuerfanas(this)} ofertas sin leer)"
            else -> "por accesibilidad"
        }
        val obd = when {
            ObdScannerService.estaEnProblema() -> "con problema"
            ObdScannerService.estaLeyendoDeVerdad() -> "leyendo"
            else -> if (ObdAutoConnect.habilitado(this)) "esperando adaptador" else "apagado"
        }
        AlertDialog.Builder(this)
            .setTitle("Estado de Copiloto")
            .setMessage(listOf(
                "Copiloto: " + if (AppState.estaPausado(this)) "en pausa" else "activo",
                "Lectura de Ridery: $lectura",
                "Captura de pantalla: " + if (ScreenCaptureService.estaActiva()) "activa" else "apagada",
                "Jornada: " + if (JourneyTracker.snapshot() != null) "abierta" else "sin iniciar",
                "OBD: $obd",
            ).joinToString("\n"))
            .setPositiveButton("OK", null)
            .show()
    }

    private fun pedirCapturaPantalla() {
        val mpm = getSystemService(MediaProjectionManager::class.java) ?: return
        pedirCaptura.launch(mpm.createScreenCaptureIntent())
    }

    // ── Cuentas ──

    /** Inicio (ms) del periodo de `p` que contiene `tsMs`. */
    private fun inicioDe(p: Periodo, tsMs: Long): Long = Calendar.getInstance().run {
        timeInMillis = tsMs
        set(Calendar.MILLISECOND, 0); set(Calendar.SECOND, 0); set(Calendar.MINUTE, 0)
        if (p != Periodo.HORA) set(Calendar.HOUR_OF_DAY, 0)
        when (p) {
            Periodo.SEMANA -> set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
            Periodo.MES -> set(Calendar.DAY_OF_MONTH, 1)
            Periodo.ANO -> set(Calendar.DAY_OF_YEAR, 1)
            else -> Unit
        }
        timeInMillis
    }

    private fun renderGrafico(viajes: List<TripLedger.Viaje>) {
        val p = periodo
        val actual = inicioDe(p, System.currentTimeMillis())
        val inicios = (p.barras - 1 downTo 0).map { k ->
            inicioDe(p, Calendar.getInstance().apply { timeInMillis = actual; add(p.campo, -k) }.timeInMillis)
        }
        val cobrados = viajes.filter { !it.cancelado && it.tsAceptado >= inicios.first() }
        val porPeriodo = cobrados.groupBy { inicioDe(p, it.tsAceptado) }.mapValues { e -> e.value.sumOf { it.brutoUsd } }
        val montos = inicios.map { porPeriodo[it] ?: 0.0 }
        val total = montos.sum()
        val fmt = SimpleDateFormat(p.fmt, Locale.forLanguageTag("es"))

        listOf(b.chipHora, b.chipDia, b.chipSemana, b.chipMes, b.chipAno).forEachIndexed { i, chip ->
            chip.alpha = if (i == p.ordinal) 1f else 0.55f
        }
        b.txtChartCaption.text = "Ingreso bruto por ${p.unidad} · ${p.leyenda}"
        b.txtChartTotal.text = usd(total)
        b.txtChartFoot.text = "${cobrados.size} viajes · promedio ${usd(total / p.barras)} por ${p.unidad} · sin cancelados"

        b.chartBars.removeAllViews()
        b.chartBars.gravity = Gravity.BOTTOM
        b.chartBars.isBaselineAligned = false
        val max = montos.maxOrNull()?.takeIf { it > 0.0 } ?: 1.0
        inicios.forEachIndexed { i, ini ->
            b.chartBars.addView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                addView(texto(if (montos[i] > 0.0) "%.0f".format(montos[i]) else ""))
                addView(View(context).apply {
                    setBackgroundColor(getColor(R.color.cp_brand))
                    layoutParams = LinearLayout.LayoutParams(dp(14), maxOf(dp(2), (montos[i] / max * dp(110)).toInt()))
                })
                addView(texto(fmt.format(Date(ini))))
            })
        }
    }

    private fun renderMetaMes(aj: EconomicsAjustes, viajes: List<TripLedger.Viaje>) {
        // El costo mensual de Mi negocio (vida + ahorro de renovación), el mismo de la meta/hora.
        val objetivo = aj.costoVidaEfectivo + aj.ahorroRenovacionMensualUsd
        val desde = inicioDe(Periodo.MES, System.currentTimeMillis())
        val ganado = viajes.filter { !it.cancelado && it.tsAceptado >= desde }.sumOf { it.brutoUsd }
        val falta = (objetivo - ganado).coerceAtLeast(0.0)
        b.txtMetaObjetivo.text = "Objetivo: ${usd(objetivo)} (costo mensual de Mi negocio)"
        b.txtMetaGanado.text = "Ganado este mes: ${usd(ganado)}"
        b.txtMetaFalta.text = when {
            objetivo <= 0.0 -> "Configura tus gastos en Mi negocio"
            falta > 0.0 -> "Falta: ${usd(falta)}"
            else -> "¡Meta del mes cumplida!"
        }
        progreso(b.progressMetaMes, ganado, objetivo)

        val mio = JourneyTracker.snapshot()?.ingresoBrutoUsd ?: 0.0
        val otros = JornadaSync.otrosHoy(this)
        b.txtMetaCombinado.text = if (otros.dispositivos.isEmpty()) "Hoy: ${usd(mio)} (sin otros teléfonos)"
            else "Hoy entre tus teléfonos: ${usd(mio + otros.ingresoBrutoUsd)} · este ${usd(mio)} + " +
                otros.dispositivos.joinToString(" + ") { "${it.nombre} ${usd(it.ingresoBrutoUsd)}" }
    }

    // ── Carro ──

    private fun renderCarro(aj: EconomicsAjustes) {
        val km = aj.kmActualVehiculo
        val prox = Mantenimiento.proximos(km).firstOrNull()
        b.txtChequeoSub.text = if (km <= 0 || prox == null) "Carga el kilometraje en Mi negocio para ver el próximo servicio"
            else "${prox.servicio.emoji} ${prox.servicio.nombre} a los ${prox.proximoKm} km (faltan ${prox.kmRestantes} km · odómetro $km km)"
    }

    // ── Ajustes ──

    private fun renderAjustes() {
        val notif = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)
        val a11y = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?.contains("$packageName/") == true
        val gps = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        b.txtStatus.setText(if (notif) R.string.status_enabled else R.string.status_disabled)
        b.txtA11y.setText(if (a11y) R.string.a11y_enabled else R.string.a11y_disabled)
        b.txtGps.setText(if (gps) R.string.gps_enabled else R.string.gps_disabled)
        b.txtOverlay.setText(if (OverlayService.canDraw(this)) R.string.overlay_enabled else R.string.overlay_disabled)

        val log = CaptureStore.logFile(this)
        b.txtStorage.text = "capture_log.jsonl · %.1f KB".format((if (log.exists()) log.length() else 0L) / 1024.0)
        val hora = SimpleDateFormat("dd/MM HH:mm:ss", Locale.US)
        b.txtRecent.text = CaptureStore.recientes(this, 12).joinToString("\n") {
            "${hora.format(Date(it.optLong("ts_ms")))} ${it.optString("type", "?")}"
        }.ifEmpty { "Sin eventos todavía" }
        b.txtPackages.text = CaptureStore.paquetes(this).joinToString("\n")

        interruptor(b.swRidery, AppsLeidas.ridery(this)) { AppsLeidas.setRidery(this, it) }
        interruptor(b.swYummy, AppsLeidas.yummy(this)) { AppsLeidas.setYummy(this, it); refrescar() }
        interruptor(b.swRideryOcr, RideryOcrMode.activo(this)) {
            RideryOcrMode.setActivo(this, it)
            if (it && !ScreenCaptureService.estaActiva()) pedirCapturaPantalla()
            refrescar()
        }
        val pausado = AppState.estaPausado(this)
        interruptor(b.swKillSwitch, pausado) { pausar(it) }
        b.txtKillSwitchTitulo.text = if (pausado) "Copiloto en pausa" else "Pausar Copiloto"
        b.txtKillSwitchSub.text = if (pausado) "No lee ofertas ni muestra burbujas. Apaga para reactivar."
            else "Deja de leer ofertas y de subir datos hasta que lo reactives."

        val alfa = OverlayService.getFabAlphaPct(this)
        b.seekFabAlpha.progress = alfa
        b.txtFabAlphaValor.text = "$alfa%"
        if (!b.edtNombreTelefono.hasFocus()) b.edtNombreTelefono.setText(DeviceId.telefonoNombre(this))
    }

    /** Pausa o reanuda como lo hace el botón PAUSAR de la tarjeta de jornada y su burbuja. */
    private fun pausar(on: Boolean) {
        if (on) {
            AppState.setPausado(this, true)
            WorkManager.getInstance(applicationContext).cancelUniqueWork("copiloto_telemetry_upload")
            OverlayService.showPausadoFab(this)
            aviso("Copiloto iA pausado.")
        } else {
            AppState.reanudar(this)
            aviso("Copiloto iA reactivado.")
        }
        DiagLog.log(this, "main", if (on) "pausado desde Ajustes" else "reanudado desde Ajustes")
        refrescar()
    }

    private fun compartir(f: File, asunto: String) {
        if (!f.exists() || f.length() == 0L) return aviso("No hay nada que compartir todavía")
        val uri = FileProvider.getUriForFile(this, "com.brarebex.copiloto.fileprovider", f)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, asunto)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, asunto))
    }

    /** Copia el log de captura a Descargas/Copiloto, fuera de los datos de la app. */
    private fun backupPublico() {
        val log = CaptureStore.logFile(this)
        if (!log.exists()) return aviso("No hay log de captura todavía")
        val nombre = "copiloto_capture_log_" + SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date()) + ".jsonl"
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val v = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, nombre)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Copiloto")
                }
                val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, v)
                    ?: throw IllegalStateException("MediaStore no creó el archivo")
                contentResolver.openOutputStream(uri)?.use { out -> log.inputStream().use { it.copyTo(out) } }
            } else {
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Copiloto")
                dir.mkdirs()
                log.copyTo(File(dir, nombre), overwrite = true)
            }
            DiagLog.log(this, "main", "copia pública del log: $nombre")
            aviso("Copia guardada en Descargas/Copiloto/$nombre")
        } catch (e: Exception) {
            Log.w(TAG, "copia pública falló: ${e.message}")
            aviso("No se pudo guardar la copia: ${e.message}")
        }
    }

    // ── Ayudas ──

    private fun abre(v: View, destino: Class<*>) = v.setOnClickListener { startActivity(Intent(this, destino)) }

    private fun ajustes(accion: String) {
        try { startActivity(Intent(accion)) } catch (e: Exception) { aviso("No se pudo abrir los ajustes: ${e.message}") }
    }

    private fun confirmar(titulo: String, mensaje: String, si: String, no: String = "Cancelar", accion: () -> Unit) {
        AlertDialog.Builder(this).setTitle(titulo).setMessage(mensaje)
            .setPositiveButton(si) { _, _ -> accion() }
            .setNegativeButton(no, null)
            .show()
    }

    /** Pone el valor sin disparar el listener y luego engancha el cambio del usuario. */
    private fun interruptor(sw: SwitchMaterial, valor: Boolean, cambio: (Boolean) -> Unit) {
        sw.setOnCheckedChangeListener(null)
        sw.isChecked = valor
        sw.setOnCheckedChangeListener { _, on -> cambio(on) }
    }

    private fun progreso(bar: ProgressBar, valor: Double, meta: Double) {
        bar.max = 100
        bar.progress = if (meta > 0.0) (valor / meta * 100).toInt().coerceIn(0, 100) else 0
    }

    private fun texto(s: String) = TextView(this).apply {
        text = s
        textSize = 10f
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(getColor(R.color.cp_text_dim))
        gravity = Gravity.CENTER
    }

    private fun aviso(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    private fun vis(on: Boolean) = if (on) View.VISIBLE else View.GONE
    private fun usd(v: Double) = "$%.2f".format(v)
    private fun horas(h: Double) = "%.1f h".format(h)
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
