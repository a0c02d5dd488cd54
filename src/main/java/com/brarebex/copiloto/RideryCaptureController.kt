package com.brarebex.copiloto

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Orquestador del "modo Ridery OCR".
 *
 * Una notificación de Ridery que parece oferta abre una ventana de captura de
 * pantalla + OCR hasta leer la oferta completa; con la oferta anunciada, se sigue
 * leyendo la pantalla durante el viaje para detectar sus estados.
 *
 * Sin captura de pantalla activa se avisa al conductor con una notificación. Toda
 * la cadena queda guardada en CaptureStore para calibrar contra capturas reales.
 */
object RideryCaptureController {

    private const val TAG = "Copiloto/RideryOcr"
    private const val PKG = "com.ridery.conductores"

    // Cadencia de la captura por oferta: hasta 30 intentos cada 600 ms; la ventana
    // se cierra al encontrar la oferta.
    private const val PASO_MS = 600L
    private const val MAX_INTENTOS = 30

    // Escala del OCR.
    private const val ESCALA_OCR = 0.7f

    // Máximo de muestras de diagnóstico guardadas por ventana.
    private const val DIAG_MAX_MUESTRAS = 6

    // Tiempo mínimo entre dos ventanas disparadas por notificaciones.
    private const val COOLDOWN_MS = 3_000L
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Volatile private var ultimaNotifMs = 0L
    @Volatile private var ultimoAvisoMs = 0L
    @Volatile private var ventanaActiva = false

    private const val AVISO_COOLDOWN_MS = 3 * 60 * 1000L

    // Acumulador de la oferta en curso: los campos pueden llegar en frames
    // distintos. Se reinicia cuando cambia el trip_id (o la huella de la oferta).
    private class OfertaAcumulada {
        var price = 0.0
        var pickupKm = 0.0
        var pickupMin = 0
        var tripKm = 0.0
        var tripMin = 0
        var pickupAddr = ""
        var destination = ""
        var payment = "unknown"
        var rating = 0.0
        var tripId = ""
        // true = ya se disparó el semáforo para esta oferta.
        var fired = false

        fun reset() {
            price = 0.0; pickupKm = 0.0; pickupMin = 0; tripKm = 0.0; tripMin = 0
            pickupAddr = ""; destination = ""; payment = "unknown"; rating = 0.0
            tripId = ""; fired = false
        }

        fun merge(p: JSONObject) {
            // NaN and non-positive values never overwrite, so a later frame that is missing a
            // field keeps the value read earlier.
            val pd = p.optDouble("price_driver_usd", Double.NaN)
            if (!pd.isNaN() && pd > 0.0) price = pd
            val pk = p.optDouble("pickup_distance_km", Double.NaN)
            if (!pk.isNaN() && pk > 0.0) pickupKm = pk
            val tk = p.optDouble("trip_distance_km", Double.NaN)
            if (!tk.isNaN() && tk > 0.0) tripKm = tk
            val pm = p.optInt("pickup_time_min", 0); if (pm > 0) pickupMin = pm
            val tm = p.optInt("trip_time_min", 0); if (tm > 0) tripMin = tm
            val pa = p.optString("pickup_address", ""); if (pa.isNotEmpty()) pickupAddr = pa
            val de = p.optString("destination", ""); if (de.isNotEmpty()) destination = de
            // "unknown" never replaces a payment method already read.
            val pay = p.optString("payment_method", "unknown"); if (pay != "unknown") payment = pay
            val rt = p.optDouble("rating", 0.0); if (rt > 0.0) rating = rt
            val tid = p.optString("trip_id", ""); if (tid.isNotEmpty()) tripId = tid
        }

        // Lista para evaluar: hace falta el precio y la distancia del viaje.
        fun completa(): Boolean = price > 0.0 && tripKm > 0.0

        fun toJson(): JSONObject = JSONObject().apply {
            put("type", "offer")
            put("source_app", "ridery_conductores")
            put("offer_format", "ocr")
            if (tripId.isNotEmpty()) put("trip_id", tripId)
            put("price_driver_usd", price)
            put("pickup_distance_km", pickupKm)
            put("pickup_time_min", pickupMin)
            put("trip_distance_km", tripKm)
            put("trip_time_min", tripMin)
            put("payment_method", payment)
            if (rating > 0.0) put("rating", rating)
            if (pickupAddr.isNotEmpty()) put("pickup_address", pickupAddr)
            if (destination.isNotEmpty()) put("destination", destination)
        }
    }

    private val acc = OfertaAcumulada()
    @Volatile private var accKey: String? = null
    @Volatile private var ultimoFingerprintDisparado = ""

    /** Título/cuerpo de la notificación corresponden a una oferta nueva. */
    fun esNotifDeOferta(title: String, text: String): Boolean {
        val t = (title + " " + text).lowercase()
        val esOferta = t.contains("solicitud") ||
            (t.contains("nuevo") && t.contains("viaje")) ||
            t.contains("nueva solicitud")
        // Avisos de fallas, de cierre o de cancelación no son ofertas.
        val porFalla = t.contains("cierre de esto") ||
            t.contains("mal funcionamiento") || t.contains("cancelad")
        // Failure, closing or cancellation phrases win over any offer word.
        return esOferta && !porFalla
    }

    /** La notificación es el aviso permanente de Ridery en línea. */
    fun esNotifEnLinea(title: String, text: String): Boolean {
        val t = (title + " " + text).lowercase()
        return t.contains("cierre de esto") || t.contains("mal funcionamiento")
    }

    /**
     * Punto de entrada: llegó una notificación que PARECE una oferta de Ridery.
     */
    fun onPosibleOferta(ctx: Context) {
        val app = ctx.applicationContext
        if (!RideryOcrMode.activo(app)) return

        val capturaActiva = ScreenCaptureService.estaActiva()
        // The trigger is recorded before the window and cooldown checks, so every notification
        // that looks like an offer is logged, even dropped ones.
        runCatching { guardarTrigger(app, capturaActiva) }

        if (!capturaActiva) {
            // Sin captura activa no se puede leer la oferta: avisar al conductor.
            Log.d(TAG, "oferta Ridery pero sin captura activa")
            // The warning has its own 3-minute limit, but the unread offer is noted on every
            // notification.
            runCatching { avisarCapturaApagada(app) }
            // Y queda anotada como oferta no leída.
            runCatching { ViajeProvisional.onOfertaNoLeida(app) }
            return
        }

        val ahora = System.currentTimeMillis()
        // Any notification that arrives while a window is open, or within 3 s of the last one
        // started, is dropped. Only notifications that start a window move ultimaNotifMs.
        if (ventanaActiva) return
        if (ahora - ultimaNotifMs < COOLDOWN_MS) return
        ultimaNotifMs = ahora

        // Cargar TTS antes de entrar a la ventana.
        runCatching { TtsHelper.init(app) }

        // SupervisorJob keeps a failed window from cancelling other coroutines in this scope.
        scope.launch { ventanaDeCaptura(app) }
    }

    // ── Ventana de OCR: captura repetida hasta cerrar la oferta ──────────────

    private suspend fun ventanaDeCaptura(ctx: Context) {
        ventanaActiva = true
        // Reservar el espejo mientras dure la ventana.
        ScreenCaptureService.adquirirEspejo()
        var intentos = 0
        var framesConImagen = 0
        var framesConTexto = 0
        var detecto = false
        var ultimoTexto = emptyList<String>()
        val muestrasPng = ArrayList<String>()
        val muestrasTexto = JSONArray()
        val muestrasVistas = HashSet<String>()

        try {
        for (i in 0 until MAX_INTENTOS) {
            // There is no wait before the first attempt. The pauses alone add up to 29 × 600 ms =
            // 17.4 s, plus capture and OCR time.
            if (i > 0) delay(PASO_MS)
            intentos++
            val screen = ScreenCaptureService.getInstance() ?: continue

            val bitmap = screen.capturarBitmap() ?: continue
            framesConImagen++
            val ts = System.currentTimeMillis()
            val lineas = YummyOcr.lineas(bitmap, ESCALA_OCR)
            if (lineas.isEmpty()) {
                runCatching { bitmap.recycle() }
                continue
            }
            framesConTexto++
            ultimoTexto = lineas

            // Muestras de diagnóstico (PNG + texto) de pantallas distintas mientras
            // no se detecte la oferta.
            val firma = lineas.joinToString("|") { l -> l.filter { it.isLetter() } }.take(120)
            // Short-circuit order matters here. muestrasVistas.add runs only while nothing is
            // detected and the signature is non-blank, and it marks the signature as seen even
            // when the sample cap is reached. A failed PNG save still stores the text, so
            // muestras_texto can hold more entries than muestras_png.
            if (!detecto && firma.isNotBlank() && muestrasVistas.add(firma) && muestrasPng.size < DIAG_MAX_MUESTRAS) {
                val ruta = runCatching {
                    ScreenshotStore.guardarBitmap(
                        ctx, bitmap, PKG, ts
                    )
                }.getOrNull()
                if (ruta != null) muestrasPng.add(ruta)
                muestrasTexto.put(JSONArray().apply { for (l in lineas.take(40)) put(l) })
            }

            // The bitmap is recycled only after OCR and the optional PNG save; it must not be used
            // below this line.
            runCatching { bitmap.recycle() }

            if (!OfferParser.isOffer(lineas)) continue  // aún pintando → siguiente frame

            val parsed = OfferParser.parse(lineas) ?: continue  // deja que terminen de pintar

            // Acumular campos parciales hasta tener la oferta completa (precio +
            // detalles pueden llegar separados). Reset al cambiar trip_id o huella.
            val key = parsed.optString("trip_id", "")
                .ifEmpty { OfferParser.fingerprintOf(parsed) }
            // The key is the trip_id, or the offer's fingerprint when there is none. A new key
            // clears the accumulator, so fields from a previous offer never mix into this one. acc
            // and accKey are not cleared between windows, so a later window for the same trip
            // keeps merging onto what was already read.
            if (key != accKey) { accKey = key; acc.reset() }
            acc.merge(parsed)
            // Once fired, later frames of the same offer are ignored until the key changes or the
            // attempts run out.
            if (acc.fired) continue   // ya evaluada esta oferta

            // Solo se anuncia con la oferta completa.
            if (!acc.completa()) continue

            val offer = acc.toJson()
            val fp = OfferParser.fingerprintOf(offer)
            // The same offer was already announced, possibly in an earlier window. It is marked as
            // fired and skipped without speaking again. detecto stays false, so the window ends up
            // recorded as an unread offer.
            if (fp == ultimoFingerprintDisparado) { acc.fired = true; continue }
            acc.fired = true
            ultimoFingerprintDisparado = fp
            detecto = true

            dispararSemaforo(ctx, ts, offer, lineas)
            break
        }
        // Oferta anunciada: seguir el viaje con su propia reserva del espejo.
        if (detecto) {
            // The follow-up takes its own reservation before the finally block releases the
            // window's one, so the mirror stays reserved across the handoff.
            ScreenCaptureService.adquirirEspejo()
            scope.launch {
                // La reserva del seguimiento se libera al terminar.
                try { seguimientoDeViaje(ctx) } finally { ScreenCaptureService.liberarEspejo() }
            }
        }
        } catch (e: Exception) {
            Log.w(TAG, "ventana falló: ${e.message}")
        } finally {
            ventanaActiva = false
            // La reserva de la ventana se libera siempre; el seguimiento tiene la suya.
            ScreenCaptureService.liberarEspejo()
            runCatching {
                guardarWindow(ctx, intentos, framesConImagen, framesConTexto,
                    detecto, ultimoTexto, muestrasPng, muestrasTexto)
            }
            // Se acabó la ventana sin leer ninguna oferta: anotarla como no leída.
            if (!detecto) {
                runCatching { ViajeProvisional.onOfertaNoLeida(ctx) }
            }
        }
    }

    internal suspend fun dispararSemaforo(
        ctx: Context, tsMs: Long, parsed: JSONObject, lineas: List<String>,
    ) {
        val price = parsed.optDouble("price_driver_usd", Double.NaN)
        val pickupKm = parsed.optDouble("pickup_distance_km", Double.NaN)
        val tripKmV = parsed.optDouble("trip_distance_km", Double.NaN)
        // Without a price or a positive trip distance nothing is evaluated, announced or recorded.
        if (price.isNaN() || tripKmV.isNaN() || tripKmV <= 0.0) {
            return
        }
        val input = CherryPickerInput(
            precioUsd = price,
            pickupKm = if (pickupKm.isNaN()) 0.0 else pickupKm,
            pickupMin = parsed.optInt("pickup_time_min", 0),
            tripKm = tripKmV,
            tripMin = parsed.optInt("trip_time_min", 0),
            paymentMethod = parsed.optString("payment_method", "unknown"),
        )
        val ajustes = EconomicsStore.load(ctx)
        val r = CherryPickerEngine.calcular(input, ajustes)
        val res = "OFERTA Ridery OCR: ${r.nivel} · " +
                "$%.2f · %.1fkm".format(price, tripKmV)
        Log.i(TAG, res)
        // Se leyó una oferta.
        runCatching { ViajeProvisional.onOfertaLeida(ctx) }
        // Registrar el nivel evaluado en la jornada.
        JourneyTracker.onOfertaEvaluada(r.nivel)

        // Esperar a que el TTS termine de cargar, hasta 2 s.
        var wait = 0
        // The wait polls every 200 ms, up to 10 times.
        while (!TtsHelper.estaListo() && wait < 2000) { delay(200); wait += 200 }

        // Overlay y voz en el hilo principal.
        val overlayOk = OverlayService.canDraw(ctx)
        // ttsOk is read before speaking; speakResult is called whether or not TTS is ready.
        val ttsOk = TtsHelper.estaListo()
        withContext(Dispatchers.Main) {
            if (overlayOk) OverlayService.show(ctx, r)
            TtsHelper.speakResult(ctx, r)
        }
        // Registrar la oferta en el seguimiento de viajes.
        runCatching {
            TripTracker.onOfferDetected(
                offer = parsed,
                netoUsd = r.netoUsd,
                nivel = r.nivel.name,
                usdHora = r.usdPorHora,
                usdKm = r.usdPorKm,
                combustibleUsd = r.combustibleUsd,
                desgasteUsd = r.desgasteUsd,
                mantenimientoUsd = r.mantenimientoUsd,
            )
        }
        runCatching {
            guardarEvento(ctx, tsMs, parsed, r, lineas, overlayOk, ttsOk)
        }
    }

    /**
     * Seguimiento del viaje en vivo: lee la PANTALLA hasta que el viaje termina
     * (completado/cancelado), se sale de Ridery o pasa el tiempo máximo.
     */
    private suspend fun seguimientoDeViaje(ctx: Context) {
        // When a follow-up is already running, this returns at once; the caller's finally still
        // releases the reservation it took.
        if (seguimientoActivo) return  // ya hay un seguimiento en curso
        seguimientoActivo = true
        val inicio = System.currentTimeMillis()
        var ultimo: TripState = TripState.OFFER_VISIBLE
        var noRidery = 0
        var pasoMs = SEG_PASO_RAPIDO_MS
        try {
            // The follow-up lasts at most 90 minutes, whatever the state.
            while (System.currentTimeMillis() - inicio < SEG_MAX_MS) {
                delay(pasoMs)
                // If the capture service is gone, the follow-up stops; a frame that yields no
                // bitmap is just retried.
                val screen = ScreenCaptureService.getInstance() ?: break
                val bitmap = screen.capturarBitmap() ?: continue
                val lineas = YummyOcr.lineas(bitmap, ESCALA_OCR)
                runCatching { bitmap.recycle() }
                if (lineas.isEmpty()) continue

                // Solo cuentan las pantallas con marcadores de Ridery.
                if (pareceRidery(lineas)) {
                    noRidery = 0
                    runCatching { TripTracker.onScreenCaptured(ctx, lineas) }
                    // "Estás conectado": el conductor quedó disponible.
                    if (TripStateDetector.isRideryConectado(lineas)) {
                        runCatching { JourneyTracker.onRideryConnected(ctx) }
                    }
                    // Contador de viajes del día visto en pantalla.
                    TripStateDetector.parseRideryCounter(lineas)?.let { c ->
                        runCatching { TripTracker.onRideryCounterSeen(ctx, c.viajes) }
                    }
                    val now = TripStateDetector.detect(lineas)
                    // Cadencia adaptable: rápida cuando cambia el estado, más lenta
                    // mientras se mantiene.
                    pasoMs = if (now != ultimo) SEG_PASO_RAPIDO_MS else minOf(pasoMs + SEG_PASO_RAPIDO_MS, SEG_PASO_ESTABLE_MS)
                    ultimo = now
                    if (now == TripState.COMPLETADO || now == TripState.CANCELADO) break
                } else {
                    // Probablemente fuera de Ridery: contar y terminar.
                    noRidery++
                    if (noRidery >= SEG_MAX_NO_RIDERY) break
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "seguimiento Ridery falló: ${e.message}")
        } finally {
            seguimientoActivo = false
        }
    }

    @Volatile private var seguimientoActivo = false

    private const val SEG_PASO_RAPIDO_MS = 2_500L
    private const val SEG_PASO_ESTABLE_MS = 10_000L
    private const val SEG_MAX_NO_RIDERY = 8
    private const val SEG_MAX_MS = 90 * 60 * 1000L

    // Marcadores de las pantallas de la app de Ridery para conductores.
    private val MARCADORES_RIDERY = listOf(
        "ridery", "de cliente", "lleva al cliente", "busca al cliente",
        "rechazar", "podrás aceptar", "cobrado por ridery",
        "estás conectado", "resumen de hoy", "desliza para",
        "calificar", "completaste el viaje",
    )
    private fun pareceRidery(lineas: List<String>): Boolean {
        // The " | " separator keeps words from adjacent lines from joining into a marker.
        val joined = lineas.joinToString(" | ") { it.lowercase() }
        return MARCADORES_RIDERY.any { joined.contains(it) }
    }

    /**
     * Avisa al conductor si el modo Ridery OCR está activo pero la captura de
     * pantalla no.
     */
    fun avisarSiCapturaApagada(ctx: Context) {
        val app = ctx.applicationContext
        if (!RideryOcrMode.activo(app)) return        // el modo no quiere lectura: no hay nada que vigilar
        if (ScreenCaptureService.estaActiva()) return // captura activa: nada que avisar
        runCatching { avisarCapturaApagada(app) }
    }

    /**
     * Notificación de importancia alta para reactivar la lectura de pantalla, como
     * mucho una vez cada AVISO_COOLDOWN_MS.
     */
    private fun avisarCapturaApagada(ctx: Context) {
        val ahora = System.currentTimeMillis()
        // The timestamp is taken before the manager lookup, so a missing NotificationManager still
        // starts the 3-minute pause.
        if (ahora - ultimoAvisoMs < AVISO_COOLDOWN_MS) return
        ultimoAvisoMs = ahora

        val nm = ctx.getSystemService(android.app.NotificationManager::class.java) ?: return
        val channelId = "copiloto_ridery_ocr_aviso"
        // Creating a channel that already exists does not change its importance once the user has
        // seen it.
        nm.createNotificationChannel(
            android.app.NotificationChannel(
                channelId, "Lectura de Ridery",
                android.app.NotificationManager.IMPORTANCE_HIGH,
            ).apply { description = "Avisa cuando hay que reactivar la lectura de pantalla de Ridery" }
        )

        // El toque abre Copiloto en los ajustes (`ir_ajustes`).
        val intentMain = android.content.Intent(ctx, MainActivity::class.java).apply {
            flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                    android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("ir_ajustes", true)
        }
        // The fixed request code and FLAG_UPDATE_CURRENT make each warning reuse one PendingIntent
        // with fresh extras. Android 12 and later require a mutability flag.
        val pending = android.app.PendingIntent.getActivity(
            ctx, 992, intentMain,
            android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notif = android.app.Notification.Builder(ctx, channelId)
            .setContentTitle("Activa la lectura de Ridery")
            .setContentText("Tócame para que el semáforo lea las ofertas de Ridery.")
            .setSmallIcon(android.R.drawable.ic_menu_view)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        // The fixed id replaces the previous warning instead of stacking a new one.
        nm.notify(9932, notif)
    }

    // ── Persistencia para calibrar contra capturas reales ──────────────────

    private fun guardarTrigger(ctx: Context, capturaActiva: Boolean) {
        CaptureStore.append(ctx, JSONObject().apply {
            put("ts_ms", System.currentTimeMillis())
            put("package", PKG)
            put("type", "ridery_ocr_trigger")
            put("captura_activa", capturaActiva)
        })
    }

    private fun guardarWindow(
        ctx: Context, intentos: Int, conImagen: Int, conTexto: Int,
        detecto: Boolean, ultimoTexto: List<String>,
        muestrasPng: List<String>, muestrasTexto: JSONArray,
    ) {
        // Only the first 40 lines of the last text are stored; the offer event stores all of them.
        val arr = JSONArray().apply { for (l in ultimoTexto.take(40)) put(l) }
        val pngs = JSONArray().apply { for (p in muestrasPng) put(p) }
        CaptureStore.append(ctx, JSONObject().apply {
            put("ts_ms", System.currentTimeMillis())
            put("package", PKG)
            put("type", "ridery_ocr_window")
            put("intentos", intentos)
            put("frames_con_imagen", conImagen)
            put("frames_con_texto", conTexto)
            put("detecto_oferta", detecto)
            put("ultimo_texto", arr)
            // Las muestras de diagnóstico: rutas de los PNG y los textos del OCR.
            put("muestras_png", pngs)
            put("muestras_texto", muestrasTexto)
        })
    }

    private fun guardarEvento(
        ctx: Context, tsMs: Long, parsed: JSONObject, r: CherryPickerResult,
        lineas: List<String>, overlayOk: Boolean, ttsOk: Boolean,
    ) {
        val ocrArr = JSONArray().apply { for (l in lineas) put(l) }
        CaptureStore.append(ctx, JSONObject().apply {
            put("ts_ms", tsMs)
            put("package", PKG)
            put("type", "ridery_ocr_offer")
            put("source", "mediaprojection_ocr")
            put("overlay_ok", overlayOk)
            put("tts_ok", ttsOk)
            put("price_driver_usd", parsed.optDouble("price_driver_usd", Double.NaN))
            put("pickup_distance_km", parsed.optDouble("pickup_distance_km", Double.NaN))
            put("trip_distance_km", parsed.optDouble("trip_distance_km", Double.NaN))
            put("payment_method", parsed.optString("payment_method", "unknown"))
            put("nivel", r.nivel.name)
            put("neto_usd", r.netoUsd)
            put("usd_hora", r.usdPorHora)
            put("usd_km", r.usdPorKm)
            put("ocr_texts", ocrArr)
        })
    }
}
