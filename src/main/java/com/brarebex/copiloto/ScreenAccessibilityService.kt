package com.brarebex.copiloto

import android.accessibilityservice.AccessibilityService
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Lee las pantallas de Ridery por Accesibilidad: una oferta pasa por el semáforo (el mismo de
 * RideryCaptureController), el resto de pantallas por TripTracker y JourneyTracker, y con una
 * jornada abierta se refresca su tarjeta.
 */
class ScreenAccessibilityService : AccessibilityService() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var ultimaFirma = ""
    private var ultimaHuella = ""
    // While an offer's semáforo runs, later screens queue behind it in order, so the offer
    // reaches TripTracker before the screen that accepts it.
    @Volatile private var semaforo: Job? = null

    public override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
        A11yHealthMonitor.reset(this)
        JourneyTracker.init(applicationContext)
        TtsHelper.init(applicationContext)
        Log.i(TAG, "servicio de accesibilidad conectado")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        A11yHealthMonitor.onA11yEvent(this)
        if (AppState.estaPausado(this)) return
        if (event?.packageName?.toString() != PKG_RIDERY) return
        if (!AppsLeidas.ridery(this)) return
        // En modo Ridery OCR la pantalla se lee por captura; leerla aquí también duplicaría el semáforo.
        if (RideryOcrMode.activo(this)) return
        val raiz = runCatching { rootInActiveWindow }.getOrNull()?.takeIf { it.packageName == PKG_RIDERY }
        val textos = raiz?.let { textosDe(it) }?.takeIf { it.isNotEmpty() }
            ?: event.text.mapNotNull { it?.toString()?.trim() }.filter { it.isNotEmpty() }
        if (textos.isEmpty()) return
        // Muchos eventos repiten la misma pantalla: se lee una vez por contenido.
        val firma = textos.joinToString("|")
        if (firma == ultimaFirma) return
        ultimaFirma = firma
        val pendiente = semaforo
        if (pendiente?.isActive == true) semaforo = scope.launch { pendiente.join(); leerRidery(textos) }
        else leerRidery(textos)
    }

    private fun leerRidery(textos: List<String>) {
        val app = applicationContext
        var oferta = false
        OfferParser.parse(textos)?.let { parsed ->
            val precio = parsed.optDouble("price_driver_usd", 0.0)
            val km = parsed.optDouble("trip_distance_km", 0.0)
            val huella = OfferParser.fingerprintOf(parsed)
            // Misma oferta ya anunciada, o a medio pintar: no se evalúa.
            if (precio > 0.0 && km > 0.0 && huella != ultimaHuella) {
                ultimaHuella = huella
                oferta = true
                val ts = System.currentTimeMillis()
                semaforo = scope.launch {
                    runCatching { RideryCaptureController.dispararSemaforo(app, ts, parsed, textos) }
                        .onFailure { Log.w(TAG, "semáforo falló: ${it.message}") }
                }
            }
        }
        runCatching { TripTracker.onScreenCaptured(app, textos) }
            .onFailure { Log.w(TAG, "onScreenCaptured falló: ${it.message}") }
        if (TripStateDetector.isRideryConectado(textos)) JourneyTracker.onRideryConnected(app)
        TripStateDetector.parseRideryCounter(textos)?.let { c ->
            runCatching { TripTracker.onRideryCounterSeen(app, c.viajes) }
        }
        if (!oferta) mostrarJornada()
    }

    private fun mostrarJornada() {
        val snap = JourneyTracker.snapshot() ?: return
        val ajustes = EconomicsStore.load(this)
        val metaDia = ajustes.metaHoraUsd * ajustes.horasTrabajoDia
        OverlayService.showJornada(this, snap, metaDia, (metaDia - snap.ingresoBrutoUsd).coerceAtLeast(0.0))
    }

    /** Textos de la ventana en orden de recorrido (de arriba hacia abajo). */
    private fun textosDe(nodo: AccessibilityNodeInfo, out: MutableList<String> = ArrayList()): List<String> {
        val t = (nodo.text ?: nodo.contentDescription)?.toString()?.trim()
        if (!t.isNullOrEmpty()) out.add(t)
        for (i in 0 until nodo.childCount) nodo.getChild(i)?.let { textosDe(it, out) }
        return out
    }

    /**
     * Reactivación suave (sin permiso de Settings): vuelve a registrar la configuración del
     * servicio para que el sistema reanude la entrega de eventos.
     */
    fun intentarReactivar() {
        val info = serviceInfo
        if (info == null) {
            Log.w(TAG, "intentarReactivar: sin serviceInfo")
            return
        }
        serviceInfo = info
        ultimaFirma = ""
        DiagLog.log(this, "a11y", "reactivación suave pedida (serviceInfo re-registrado)")
        Log.i(TAG, "reactivación suave pedida")
    }

    override fun onInterrupt() {
        Log.d(TAG, "onInterrupt")
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        Log.i(TAG, "servicio de accesibilidad destruido")
        super.onDestroy()
    }

    companion object {
        private const val TAG = "Copiloto/A11y"
        private const val PKG_RIDERY = "com.ridery.conductores"

        /** La instancia conectada, o null si el sistema no tiene el servicio enlazado. */
        @Volatile var instance: ScreenAccessibilityService? = null
            private set
    }
}
