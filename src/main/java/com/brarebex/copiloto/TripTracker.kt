package com.brarebex.copiloto

import android.content.Context
import android.location.Location
import android.util.Log
import org.json.JSONObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private fun JSONObject.putFinite(key: String, v: Double) {
    // JSONObject.put throws on NaN or infinite doubles, so such keys are left out.
    if (!v.isInfinite() && !v.isNaN()) put(key, v)
}

// Distancia haversine en km entre dos ubicaciones
internal fun distanciaKm(a: Location, b: Location): Double {
    // Earth's mean radius in km, so the result is in km.
    val R = 6371.0
    val dLat = Math.toRadians(b.latitude - a.latitude)
    val dLon = Math.toRadians(b.longitude - a.longitude)
    val lat1 = Math.toRadians(a.latitude)
    val lat2 = Math.toRadians(b.latitude)
    val h = sin(dLat / 2).let { it * it } +
        cos(lat1) * cos(lat2) * sin(dLon / 2).let { it * it }
    return 2 * atan2(sqrt(h), sqrt(1 - h)) * R
}

/**
 * Máquina de estados que acumula distancia/tiempo GPS real de cada viaje
 * y genera el reporte comparativo oferta vs. lo que ocurrió.
 *
 * Ciclo de vida:
 *   onOfferDetected(offer, ...)             →  guarda la oferta y sus métricas como "pending".
 *   onScreenCaptured(ctx, texts)            →  detector evalúa estado. Las transiciones a
 *                                              EN_CAMINO_AL_PICKUP / LLEGO_AL_PICKUP / EN_VIAJE
 *                                              crean la sesión si no existe.
 *   onLocation(loc)                         →  acumula distancia mientras haya sesión activa.
 *   se cierra al detectar COMPLETADO, CANCELADO, vuelta a home, timeouts, avance del
 *   contador de Ridery o desconexión OBD → genera y persiste el TripReport.
 *
 * Si el viaje no se movió ni 300 m, el reporte se SUPRIME y se registra un
 * trip_debug "reporte_suprimido_vacio".
 */
object TripTracker {

    private const val TAG = "Copiloto/TripTracker"

    /**
     * Estado anterior — se usa para detectar transiciones. Se inicia en IDLE.
     */
    @Volatile private var lastState: TripState = TripState.IDLE

    /**
     * Sesión activa — se crea al entrar en EN_CAMINO_AL_PICKUP, LLEGO_AL_PICKUP
     * o EN_VIAJE y se cierra con cualquiera de los motivos de cierre.
     */
    @Volatile private var session: TripSession? = null

    /**
     * Última oferta observada. No crea sesión: se adjunta al `TripSession`
     * cuando éste se crea y luego se consume.
     */
    @Volatile private var pendingOffer: JSONObject? = null

    /**
     * Buffer del bruto de la oferta mientras no hay sesión. Cuando se crea la
     * sesión, se copia a `TripSession.brutoSumadoUsd`.
     */
    @Volatile private var pendingBrutoUsd: Double = 0.0
    @Volatile private var pendingNetoUsd: Double = Double.NaN
    @Volatile private var pendingCombustibleUsd: Double = Double.NaN
    @Volatile private var pendingDesgasteUsd: Double = Double.NaN
    @Volatile private var pendingMantenimientoUsd: Double = Double.NaN
    @Volatile private var pendingNivel: String? = null
    @Volatile private var pendingUsdHora: Double = Double.NaN
    @Volatile private var pendingUsdKm: Double = Double.NaN

    /**
     * Último ridery_trip_id observado en pantalla. Si la sesión activa tiene
     * `rideryTripId` y aparece uno distinto en el nuevo EN_CAMINO, el viaje
     * anterior se cierra como interrumpido.
     */
    @Volatile private var lastSeenTripId: String? = null

    /**
     * ridery_trip_id del viaje que se acaba de cerrar. Se usa para evitar
     * re-abrir la misma sesión.
     */
    @Volatile private var lastCompletedTripId: String? = null

    /**
     * Timestamp del último cierre. Junto con REOPEN_COOLDOWN_MS evita abrir
     * una sesión nueva justo después de un cierre cuando no hay datos pendientes.
     */
    @Volatile private var lastCompletedMs: Long = 0L

    /**
     * Valor del contador "X viajes completados" visto por última vez.
     * Si sube durante una sesión activa, se cierra el viaje de esa sesión.
     */
    @Volatile private var lastRideryCounter: Int = -1

    /**
     * Guarda la oferta detectada y sus métricas. NO crea sesión todavía —
     * solo deja los datos pendientes para que se adjunten al `TripSession`
     * cuando éste se cree.
     */
    fun onOfferDetected(
        offer: JSONObject,
        netoUsd: Double = Double.NaN,
        nivel: String? = null,
        usdHora: Double = Double.NaN,
        usdKm: Double = Double.NaN,
        combustibleUsd: Double = Double.NaN,
        desgasteUsd: Double = Double.NaN,
        mantenimientoUsd: Double = Double.NaN
    ) {
        // Each new offer overwrites the previous one. Only the latest offer seen before the
        // session opens is attached.
        pendingOffer = offer
        // A missing or non-numeric price becomes 0.0. The session then opens marked sinLectura.
        pendingBrutoUsd = offer.optDouble("price_driver_usd", 0.0)
        pendingNivel = nivel
        pendingUsdHora = usdHora
        pendingUsdKm = usdKm
        pendingNetoUsd = netoUsd
        pendingCombustibleUsd = combustibleUsd
        pendingDesgasteUsd = desgasteUsd
        pendingMantenimientoUsd = mantenimientoUsd
    }

    /**
     * Procesa las líneas detectadas en una captura de pantalla y devuelve el
     * estado detectado (y el trip_id / estado previo si corresponde).
     *
     * Además cierra la sesión por señales explícitas:
     *   • RIDERY_CONECTADO visible → volvio_a_home.
     *   • Sin actividad no-IDLE por 30 min (antes de EN_VIAJE) o 5 min (después
     *     de EN_VIAJE) → timeout_idle.
     *   • Más de 45 min desde EN_VIAJE → timeout_post_viaje.
     */
    fun onScreenCaptured(
        ctx: Context,
        texts: List<String>
    ): Map<String, Any?> {
        val mapped: TripState = TripStateDetector.detect(texts)
        val result = mutableMapOf<String, Any?>("trip_state" to mapped.name)
        val ahora = System.currentTimeMillis()

        // Trackear trip_id si el screen lo expone.
        TripStateDetector.extractTripId(texts)?.let { id ->
            lastSeenTripId = id
            // Si tenemos una sesión activa sin trip_id, lo sellamos en la sesión.
            session?.let { s ->
                if (s.rideryTripId == null) s.rideryTripId = id
            }
            result["trip_id"] = id
        }

        // Trackeamos cualquier estado no-IDLE como actividad real (para el
        // timeout por inactividad).
        if (mapped == TripState.EN_CAMINO_AL_PICKUP
            || mapped == TripState.LLEGO_AL_PICKUP
            || mapped == TripState.EN_VIAJE) {
            // This is refreshed before the timeout check below, so the current screen counts as
            // activity.
            session?.let { it.tLastNonIdle = ahora }
        }

        // Detectar transición y disparar acciones.
        if (mapped != lastState) {
            Log.i(TAG, "transición ${lastState} → ${mapped}")
            result["trip_state_prev"] = lastState.name
            onTransition(ctx, lastState, mapped)
            // lastState is updated only after onTransition, so trip_debug events written during
            // the transition record the previous state.
            lastState = mapped
        }

        // Early exit: RIDERY_CONECTADO visible significa "volví a home".
        val s = session
        if (s != null && TripStateDetector.isRideryConectado(texts)) {
            // The close is back-dated to the last active screen when there was one.
            s.tCompletado = if (s.tLastNonIdle > 0) s.tLastNonIdle else ahora
            cerrarViaje(ctx, s, motivo = "volvio_a_home")
            session = null
            pendingOffer = null
            return result
        }

        // timeout_idle: sin actividad por N minutos y aún con sesión.
        // Distinguimos pre-pickup (30 min) de post-pickup (5 min) usando tEnViaje:
        //   tEnViaje == 0  →  modo pre-pickup.
        //   tEnViaje > 0   →  modo post-pickup.
        val enViajeYa = mapped == TripState.EN_CAMINO_AL_PICKUP
            || mapped == TripState.LLEGO_AL_PICKUP
            || mapped == TripState.EN_VIAJE
        // This only runs on a screen that is not an active trip state. tLastNonIdle was already
        // refreshed above for active screens, so an active screen can never time out here.
        if (s != null && !enViajeYa && s.tLastNonIdle > 0
            && (ahora - s.tLastNonIdle) > (if (s.tEnViaje > 0) IDLE_TIMEOUT_POST_PICKUP_MS else IDLE_TIMEOUT_PRE_PICKUP_MS)) {
            // The close is back-dated to the last active screen, so the idle wait is not counted
            // as trip time.
            s.tCompletado = s.tLastNonIdle
            cerrarViaje(ctx, s, motivo = "timeout_idle")
            session = null
            pendingOffer = null
            return result
        }

        // Timeout de seguridad para viajes EN_VIAJE sin "Viaje completado" en
        // el OCR: si pasaron más de 45 min desde EN_VIAJE, asumimos que terminó
        // y cerramos con un motivo distinto al cierre limpio.
        if (s != null && s.tEnViaje > 0
            && (ahora - s.tEnViaje) > MAX_DURACION_EN_VIAJE_MS) {
            // Unlike the idle timeout, this close uses the current time, so the reported trip
            // lasts a bit over 45 minutes.
            s.tCompletado = ahora
            cerrarViaje(ctx, s, motivo = "timeout_post_viaje")
            session = null
            pendingOffer = null
        }

        return result
    }

    /**
     * Recibe el contador de viajes completados de Ridery. Si sube mientras hay
     * una sesión activa, se cierra esa sesión con motivo "ridery_counter_advanced".
     */
    fun onRideryCounterSeen(ctx: Context, viajesCompletados: Int) {
        val anterior = lastRideryCounter
        lastRideryCounter = viajesCompletados
        // -1 means no reading yet. The first value only sets the baseline. A lower value also just
        // resets the baseline without closing.
        if (anterior < 0) return // primer disparo, solo inicializar
        if (viajesCompletados <= anterior) return

        val s = session ?: return
        // El contador subió → acaba de completarse el viaje de la sesión actual.
        s.tCompletado = System.currentTimeMillis()
        cerrarViaje(ctx, s, motivo = "ridery_counter_advanced")
        session = null
        pendingOffer = null
    }

    /**
     * Aplica los efectos de una transición de estado: abre la sesión, sella
     * tiempos de cada fase o cierra el viaje.
     */
    private fun onTransition(ctx: Context, from: TripState, to: TripState) {
        val ahora = System.currentTimeMillis()
        when (to) {
            TripState.EN_CAMINO_AL_PICKUP -> {
                // Cierre por interrupción: si había una sesión activa con un
                // trip_id distinto al que aparece ahora, el conductor aceptó
                // otro viaje mientras el anterior seguía abierto. Lo cerramos
                // antes de abrir el siguiente.
                val sActual = session
                // The old session is closed only when coming from an offer or idle screen and both
                // ids are known and differ. If either id is missing, the existing session is
                // reused.
                if (sActual != null
                    && (from == TripState.OFFER_VISIBLE || from == TripState.IDLE)
                    && lastSeenTripId != null
                    && sActual.rideryTripId != null
                    && lastSeenTripId != sActual.rideryTripId
                ) {
                    sActual.tCompletado = if (sActual.tLastNonIdle > 0) sActual.tLastNonIdle else ahora
                    cerrarViaje(ctx, sActual, motivo = "interrumpida_por_nueva_aceptacion")
                    session = null
                }

                // Abre la sesión aunque la oferta no se haya leído.
                asegurarSesion(ctx, ahora)
                session?.let { s -> if (s.tEnCamino == 0L) s.tEnCamino = ahora }
            }
            TripState.LLEGO_AL_PICKUP -> {
                asegurarSesion(ctx, ahora)
                // Capturar el odómetro GPS al momento de llegar al pickup.
                session?.let { s ->
                    if (s.tLlegoPickup == 0L) {
                        s.tLlegoPickup = ahora
                        // This snapshot of the pickup odometer is the baseline for the ABORDAJE_KM
                        // check in onLocation.
                        s.kmAlLlegarPickup = s.kmPickupReal
                    }
                }
            }
            TripState.EN_VIAJE -> {
                asegurarSesion(ctx, ahora)
                session?.let { s -> if (s.tEnViaje == 0L) s.tEnViaje = ahora }
            }
            TripState.COMPLETADO -> {
                session?.let { s ->
                    s.tCompletado = ahora
                    cerrarViaje(ctx, s, motivo = "completado_detectado")
                }
                // Cleared even when no session was open, so an offer seen before a completed or
                // cancelled screen is not attached to a later trip.
                session = null
                pendingOffer = null
            }
            TripState.CANCELADO -> {
                session?.let { s ->
                    s.tCompletado = ahora
                    cerrarViaje(ctx, s, motivo = "cancelado_explicito")
                }
                session = null
                pendingOffer = null
            }
            else -> {
                /* no-op */
            }
        }
    }

    /**
     * Crea la sesión si todavía no existe, consumiendo los datos pendientes
     * de la oferta. Devuelve null si la apertura se bloquea por ser una
     * re-apertura del viaje recién cerrado.
     *
     * Si nunca hubo oferta leída, la sesión queda marcada `sinLectura`.
     */
    private fun asegurarSesion(ctx: Context, ahora: Long): TripSession? {
        // Ya hay sesión → devolverla.
        session?.let { return it }

        // Bloqueos para evitar re-apertura fantasma.
        // (a) Si el screen actual expone el mismo trip_id que el último
        //     completado, ignoramos.
        val tid = lastSeenTripId
        // The screen still shows the trip just closed, so reopening would duplicate its report.
        if (tid != null && tid == lastCompletedTripId) {
            return null
        }
        // (b) Si no tenemos ninguna data pendiente (ni oferta ni bruto), el
        //     último cierre fue hace menos de REOPEN_COOLDOWN_MS y no hay tid,
        //     es un blip ambiguo — ignoramos.
        if (pendingOffer == null && pendingBrutoUsd <= 0.0
            && lastCompletedMs > 0L && (ahora - lastCompletedMs) < REOPEN_COOLDOWN_MS
            && tid == null) {
            // This is reached only with no offer, no bruto, no visible trip id, and a close less
            // than 60 s ago.
            return null
        }

        // Capturamos los datos pending para aplicarlos a la sesión nueva.
        val brutoPending = pendingBrutoUsd
        val netoPending = pendingNetoUsd
        val combustiblePending = pendingCombustibleUsd
        val desgastePending = pendingDesgasteUsd
        val mantPending = pendingMantenimientoUsd
        // A missing price_driver_usd defaults to 0.0 in onOfferDetected, so an offer without a
        // price also opens the session as sinLectura.
        val sinLectura = brutoPending <= 0.0

        val s = TripSession(ahora, pendingOffer).apply {
            // tEnCamino is stamped at creation even when the session opens from LLEGO_AL_PICKUP or
            // EN_VIAJE. In that case pickup minutes are measured from the session opening.
            tEnCamino = ahora
            tLastNonIdle = ahora
            brutoSumadoUsd = brutoPending
            nivelSemaforo = pendingNivel
            usdHoraPredicho = pendingUsdHora
            usdKmPredicho = pendingUsdKm
            rideryTripId = tid
            // Sesión abierta sin bruto leído.
            this.sinLectura = sinLectura
            tsAceptado = ahora
        }
        // The session is published before the side effects below, so screens that arrive meanwhile
        // see an open session.
        session = s

        // Limpiamos el provisional si lo había.
        ViajeProvisional.cancelarSinEscribir(ctx)

        // Consumir el pending.
        pendingOffer = null
        // These are reset to their defaults so a later trip does not inherit this offer. A bruto
        // of 0.0 is also what the cooldown check reads as no data.
        pendingBrutoUsd = 0.0
        pendingNivel = null
        pendingUsdHora = Double.NaN
        pendingUsdKm = Double.NaN
        pendingNetoUsd = Double.NaN
        pendingCombustibleUsd = Double.NaN
        pendingDesgasteUsd = Double.NaN
        pendingMantenimientoUsd = Double.NaN

        // Arrancar el tracking GPS.
        LocationServiceController.start(ctx)
        Log.i(
            TAG,
            "viaje INICIADO. Bruto: \$%.2f · semáforo=%s".format(brutoPending, s.nivelSemaforo ?: "?")
        )
        // Debug de captura del bruto de la oferta.
        persistirDebug(ctx, "trip_iniciado", mapOf(
            "bruto_oferta_usd" to brutoPending,
            "tiene_oferta_parseada" to (s.oferta != null),
            "semaforo_nivel" to (s.nivelSemaforo ?: "?"),
        ))
        // Persistir el bruto aceptado ya, antes del cierre del viaje.
        persistirViajeAceptado(
            ctx,
            bruto = brutoPending,
            neto = netoPending,
            combustible = combustiblePending,
            desgaste = desgastePending,
            mantenimiento = mantPending,
            nivel = s.nivelSemaforo,
            usdHora = s.usdHoraPredicho,
            usdKm = s.usdKmPredicho,
            offer = s.oferta,
        )
        // Agregador de jornada: registramos la oferta aceptada (si hubo bruto)
        // y el inicio del viaje.
        if (brutoPending > 0.0) JourneyTracker.onOfertaAceptada(brutoPending)
        // This is recorded even without a bruto, unlike onOfertaAceptada above.
        JourneyTracker.onViajeIniciado(ctx, ahora)
        return s
    }

    /**
     * Cierre forzado por desconexión de OBD: cierra el viaje activo
     * inmediatamente con motivo "obd_desconectado".
     */
    fun cerrarPorDesconexionObd(ctx: Context) {
        val s = session ?: return
        s.tCompletado = System.currentTimeMillis()
        cerrarViaje(ctx, s, motivo = "obd_desconectado")
        session = null
        pendingOffer = null
    }

    /**
     * This does not clear session or pendingOffer. Every caller sets both to null right after.
     */
    private fun cerrarViaje(ctx: Context, s: TripSession, motivo: String) {
        // Registrar trip_id y timestamp para dedupe de nuevas aperturas.
        s.rideryTripId?.let { lastCompletedTripId = it }
        // The current time is used, not tCompletado, so the 60 s cooldown counts from when the
        // close ran.
        lastCompletedMs = System.currentTimeMillis()

        // Apagar el tracker GPS al cerrar el viaje.
        LocationServiceController.stop(ctx)

        // If the caller set no close time, the time of this call is used.
        val cierreMs = if (s.tCompletado > 0) s.tCompletado else System.currentTimeMillis()
        // Agregador de jornada: el viaje cerró, con su odómetro real
        // (pickup + carrera). Se registra antes de cualquier supresión.
        JourneyTracker.onViajeCerrado(ctx, cierreMs, s.kmPickupReal + s.kmTripReal)

        // Decide si el ingreso de la sesión cuenta para la jornada:
        //   "completado_detectado", "ridery_counter_advanced" → cuenta.
        //   "cancelado_explicito" → no cuenta.
        //   cualquier otro motivo → cuenta solo si hubo EN_VIAJE o al menos
        //     MIN_KM_VIAJE_REAL km de carrera.
        // Si no cuenta, el bruto sumado por la sesión se descuenta de la jornada.
        val ingresoContado: Boolean = when (motivo) {
            "completado_detectado",
            "ridery_counter_advanced" -> true

            "cancelado_explicito" -> false

            // Todas las demás razones: contar SOLO si hubo movimiento real.
            else -> s.tEnViaje > 0 || s.kmTripReal >= MIN_KM_VIAJE_REAL
        }
        // The revert happens before suppression, so a suppressed session still has its bruto
        // removed when it does not count.
        if (!ingresoContado && s.brutoSumadoUsd > 0.0) {
            JourneyTracker.onViajeCancelado(s.brutoSumadoUsd)
            Log.i(TAG, "ingreso revertido: cierre no completado (motivo=$motivo, bruto=\$%.2f)".format(s.brutoSumadoUsd))
        }

        // Supresión de sesión fantasma: si el viaje no se movió ni una cuadra,
        // asumimos que fue un falso positivo de la máquina de estados.
        val totalKm = s.kmPickupReal + s.kmTripReal
        // With 0.2 km to pickup and 0.05 km of trip, the total is 0.25 km and the session closes
        // with no report and no notification.
        if (totalKm < MIN_KM_REPORTE) {
            // También persistimos un trip_debug para entender qué pasó.
            persistirDebug(ctx, "reporte_suprimido_vacio", mapOf(
                "motivo" to motivo,
                "km_pickup" to s.kmPickupReal,
                "km_trip" to s.kmTripReal,
                "tenia_oferta" to (s.oferta != null),
                "bruto" to s.brutoSumadoUsd,
            ))
            Log.i(TAG, "viaje cerrado SIN reporte (no movió: %.2f km, motivo=$motivo)".format(totalKm))
            return
        }

        val reporte = generarReporte(s)

        // Si la sesión no tuvo lectura del bruto, en vez del `trip_report`
        // normal se escribe un `trip_aceptado` provisional con `bruto_usd: 0.0`
        // y el reporte marcado `provisional: true` sin contar el ingreso.
        if (s.sinLectura) {
            // tsAceptado is the session opening time, so this entry is dated at acceptance rather
            // than at close.
            val evento = JSONObject().apply {
                put("ts_ms", s.tsAceptado)
                put("type", "trip_aceptado")
                put("bruto_usd", 0.0)
                put("provisional", true)
                put("fuente", "aceptado_sin_lectura")
            }
            CaptureStore.append(ctx, evento)

            // También persistimos el reporte con el flag `provisional: true`.
            persistirReporte(ctx, reporte, motivo, false, provisional = true, tsAceptado = s.tsAceptado)
            enviarNotificacion(ctx, reporte)
            Log.i(TAG, "viaje CERRADO SIN LECTURA → Por confirmar (motivo=$motivo). km_pickup=%.2f km_trip=%.2f".format(s.kmPickupReal, s.kmTripReal))
            return
        }

        persistirReporte(ctx, reporte, motivo, ingresoContado)
        enviarNotificacion(ctx, reporte)
        Log.i(TAG, "viaje CERRADO (motivo=$motivo). km_pickup=%.2f km_trip=%.2f".format(s.kmPickupReal, s.kmTripReal))
    }

    private fun persistirDebug(ctx: Context, evento: String, extra: Map<String, Any?> = emptyMap()) {
        try {
            val json = JSONObject().apply {
                put("type", "trip_debug")
                put("evento", evento)
                put("last_state", lastState.name)
                // Null values are skipped rather than written.
                for ((k, v) in extra) v?.let { put(k, it) }
            }
            CaptureStore.append(ctx, json)
        } catch (_: Exception) {}
    }

    /**
     * Acumulación de distancia GPS mientras hay sesión activa.
     *
     *   • Etapa 1 (hacia el pickup) → km_pickup_real.
     *   • Etapa 2 (carrera) → km_trip_real. Se entra en ella al detectar
     *     EN_VIAJE, al recorrer ABORDAJE_KM después de llegar al pickup, o al
     *     superar el umbral de pickup (1.3× lo ofrecido, o PICKUP_TOPE_ABS_KM
     *     si la oferta no trae distancia).
     *
     * Sin sesión se ignora cualquier lectura. Saltos fuera de 0–2 km entre
     * fixes no se acumulan.
     */
    fun onLocation(loc: Location) {
        val s = session ?: return
        val prev = s.ultimaUbicacion
        if (prev != null) {
            val d = distanciaKm(prev, loc)
            if (d in 0.0..2.0) {
                val targetDist = s.oferta?.optDouble("pickup_distance_km", Double.NaN)
                // If the offer says 2.0 km to pickup, the threshold is 2.6 km. If the offered
                // distance is missing, NaN, or 0.3 km or less, the fixed 3.5 km is used instead.
                val umbralPickup = if (targetDist != null && !targetDist.isNaN() && targetDist > 0.3) targetDist * 1.3 else PICKUP_TOPE_ABS_KM

                // kmPickupReal keeps growing after arrival. Stage 2 starts once 0.5 km more has
                // been driven past the odometer captured at LLEGO_AL_PICKUP.
                val llegoConfirmado = s.tLlegoPickup > 0L && (s.kmPickupReal - s.kmAlLlegarPickup) >= ABORDAJE_KM
                // Si ya superó el umbral de pickup, se asume el viaje en curso
                // aunque la app no haya mostrado LLEGO_AL_PICKUP ni EN_VIAJE.
                val pickupExcedido = s.kmPickupReal >= umbralPickup

                if (s.tEnViaje <= 0L && !llegoConfirmado && !pickupExcedido) {
                    // Aún en etapa 1: acumular en el cumulo de pickup.
                    s.kmPickupReal += d
                } else {
                    // Etapa 2 (Viaje real). Si el abordaje se infirió sin
                    // EN_VIAJE, se marca ahora y el excedente sobre el umbral
                    // pasa de kmPickup a kmTrip.
                    if (s.tEnViaje == 0L && !s.abordajeInferido) {
                        s.abordajeInferido = true
                        s.tEnViaje = System.currentTimeMillis()
                        // With a threshold of 2.6 km and 3.0 km on the pickup counter, 0.4 km
                        // moves to the trip and pickup is left at 2.6. When entry came from the
                        // boarding distance below the threshold, nothing moves.
                        val excedente = (s.kmPickupReal - umbralPickup).coerceAtLeast(0.0)
                        if (excedente > 0.0) {
                            s.kmTripReal += excedente
                            s.kmPickupReal -= excedente
                        }
                    }
                    s.kmTripReal += d
                }
            }
        }
        s.ultimaUbicacion = loc
    }

    // ───── reporte ─────
    private fun generarReporte(s: TripSession): TripReport {
        val oferta = s.oferta
        val pickupKmOfr = oferta?.optDouble("pickup_distance_km", Double.NaN) ?: Double.NaN
        val pickupMinOfr = oferta?.optInt("pickup_time_min", -1) ?: -1
        val tripKmOfr = oferta?.optDouble("trip_distance_km", Double.NaN) ?: Double.NaN
        val tripMinOfr = oferta?.optInt("trip_time_min", -1) ?: -1

        // If en camino is at 10:00 and arrival at 10:07, the result is 7.0 min. Both stamps must
        // be set, because 0 means not seen.
        val pickupMinReal = if (s.tEnCamino > 0 && s.tLlegoPickup > 0) {
            (s.tLlegoPickup - s.tEnCamino) / 60_000.0
        } else if (s.tEnCamino > 0 && s.tEnViaje > 0) {
            // Fallback por si no se capturó LLEGO_AL_PICKUP pero sí EN_VIAJE.
            (s.tEnViaje - s.tEnCamino) / 60_000.0
        } else Double.NaN

        // If EN_VIAJE was never seen, the trip time is NaN even after a close.
        val tripMinReal = if (s.tEnViaje > 0 && s.tCompletado > 0) {
            (s.tCompletado - s.tEnViaje) / 60_000.0
        } else Double.NaN

        return TripReport(
            pickupKmOfrecido = pickupKmOfr,
            pickupKmReal = s.kmPickupReal,
            pickupMinOfrecido = pickupMinOfr.takeIf { it > 0 }?.toDouble() ?: Double.NaN,
            pickupMinReal = pickupMinReal,
            tripKmOfrecido = tripKmOfr,
            tripKmReal = s.kmTripReal,
            tripMinOfrecido = tripMinOfr.takeIf { it > 0 }?.toDouble() ?: Double.NaN,
            tripMinReal = tripMinReal,
            precioOfrecido = oferta?.optDouble("price_driver_usd", Double.NaN) ?: Double.NaN,
            ofertaOriginal = oferta,
            nivelSemaforo = s.nivelSemaforo,
            usdHoraPredicho = s.usdHoraPredicho,
            usdKmPredicho = s.usdKmPredicho,
        )
    }

    private fun persistirViajeAceptado(
        ctx: Context,
        bruto: Double,
        neto: Double,
        combustible: Double,
        desgaste: Double,
        mantenimiento: Double,
        nivel: String?,
        usdHora: Double,
        usdKm: Double,
        offer: JSONObject?
    ) {
        // Solo persistir si hay bruto válido.
        if (bruto <= 0.0) return
        val tripAceptado = JSONObject().apply {
            put("type", "trip_aceptado")
            put("bruto_usd", bruto)
            // NaN metrics are left out instead of being written as NaN.
            if (!neto.isNaN()) put("neto_usd", neto)
            if (!combustible.isNaN()) put("combustible_usd", combustible)
            if (!desgaste.isNaN()) put("desgaste_usd", desgaste)
            if (!mantenimiento.isNaN()) put("mantenimiento_usd", mantenimiento)
            nivel?.let { put("semaforo_nivel", it) }
            if (!usdHora.isNaN()) put("usd_hora_predicho", usdHora)
            if (!usdKm.isNaN()) put("usd_km_predicho", usdKm)
            // Anexar datos básicos de la oferta.
            if (offer != null) {
                val pickKm = offer.optDouble("pickup_distance_km", Double.NaN)
                val tripKm = offer.optDouble("trip_distance_km", Double.NaN)
                if (!pickKm.isNaN()) put("pickup_km", pickKm)
                if (!tripKm.isNaN()) put("trip_km", tripKm)
                // The total is written only when both distances are present.
                if (!pickKm.isNaN() && !tripKm.isNaN()) put("total_km", pickKm + tripKm)
                val pMin = offer.optInt("pickup_time_min", -1)
                val tMin = offer.optInt("trip_time_min", -1)
                if (pMin >= 0) put("pickup_min", pMin)
                if (tMin >= 0) put("trip_min", tMin)
                val payMethod = offer.optString("payment_method", "")
                if (payMethod.isNotBlank()) put("payment_method", payMethod)
            }
        }
        CaptureStore.append(ctx, tripAceptado)
    }

    private fun persistirReporte(
        ctx: Context,
        r: TripReport,
        motivoCierre: String,
        ingresoContado: Boolean,
        provisional: Boolean = false,
        tsAceptado: Long = 0L,
    ) {
        // Persistimos un evento estructurado.
        val evento = JSONObject().apply {
            put("type", "trip_report")
            put("cierre_motivo", motivoCierre)
            // `provisional: true` significa que el viaje se aceptó pero la
            // sesión nunca vio bruto en pantalla. `ingreso_contado: false`
            // significa que el bruto no se sumó a la jornada.
            if (provisional) {
                put("provisional", true)
                if (tsAceptado > 0) put("aceptado_ts", tsAceptado)
            }
            put("ingreso_contado", ingresoContado)
            putFinite("pickup_km_ofrecido", r.pickupKmOfrecido)
            putFinite("pickup_km_real", r.pickupKmReal)
            putFinite("pickup_min_ofrecido", r.pickupMinOfrecido)
            putFinite("pickup_min_real", r.pickupMinReal)
            putFinite("trip_km_ofrecido", r.tripKmOfrecido)
            putFinite("trip_km_real", r.tripKmReal)
            putFinite("trip_min_ofrecido", r.tripMinOfrecido)
            putFinite("trip_min_real", r.tripMinReal)
            putFinite("precio_ofrecido", r.precioOfrecido)
            putFinite("desviacion_pickup_km_pct", r.desviacionPickupKmPct())
            putFinite("desviacion_pickup_min_pct", r.desviacionPickupMinPct())
            putFinite("desviacion_trip_km_pct", r.desviacionTripKmPct())
            putFinite("desviacion_trip_min_pct", r.desviacionTripMinPct())

            // Métricas REALES derivadas del GPS y del timing del OCR:
            //   usd_por_hora = precio ofrecido ÷ horas REALES (pickup+viaje)
            //   usd_por_km   = precio ofrecido ÷ km REALES (pickup+viaje)
            val minReales = r.pickupMinReal + r.tripMinReal
            val kmReales = r.pickupKmReal + r.tripKmReal
            if (!minReales.isNaN() && minReales > 0.0 && !r.precioOfrecido.isNaN() && r.precioOfrecido > 0) {
                put("usd_por_hora_real", r.precioOfrecido / (minReales / 60.0))
            }
            // With a price of 6.0 and 2 + 8 = 10 km, the result is 0.6 USD per km. Real km are
            // never NaN, because sessions under 0.3 km do not reach this point.
            if (kmReales > 0.0 && !r.precioOfrecido.isNaN() && r.precioOfrecido > 0) {
                put("usd_por_km_real", r.precioOfrecido / kmReales)
            }

            // Contexto del análisis en el momento de la oferta.
            r.nivelSemaforo?.let { put("semaforo_nivel", it) }
            if (!r.usdHoraPredicho.isNaN()) put("usd_hora_predicho", r.usdHoraPredicho)
            if (!r.usdKmPredicho.isNaN()) put("usd_km_predicho", r.usdKmPredicho)
            r.ofertaOriginal?.let { put("oferta_original", it) }
        }
        CaptureStore.append(ctx, evento)
    }

    private fun enviarNotificacion(ctx: Context, r: TripReport) {
        TripReportNotifier.notify(ctx, r)
    }

    /**
     * With no session, the accumulated km are reported as 0.0 rather than omitted.
     */
    fun snapshot(): Map<String, Any?> {
        val s = session
        return mapOf(
            "last_state" to lastState.name,
            "session_activa" to (s != null),
            "km_pickup_acumulado" to (s?.kmPickupReal ?: 0.0),
            "km_trip_acumulado" to (s?.kmTripReal ?: 0.0)
        )
    }

    // ──────────── umbrales de cierre forzado ────────────

    /**
     * Timeout por inactividad una vez iniciado EN_VIAJE (5 min).
     */
    private const val IDLE_TIMEOUT_POST_PICKUP_MS = 5L * 60L * 1000L

    /**
     * Timeout por inactividad antes de EN_VIAJE (30 min).
     */
    private const val IDLE_TIMEOUT_PRE_PICKUP_MS = 30L * 60L * 1000L

    /**
     * Duración máxima desde EN_VIAJE sin detectar COMPLETADO en OCR (45 min).
     */
    private const val MAX_DURACION_EN_VIAJE_MS = 45L * 60L * 1000L

    // ──────────── defensa contra sesiones fantasma ────────────

    /**
     * Movimiento GPS mínimo (en km) para emitir reporte. Por debajo de esto
     * el viaje se asume falso positivo y NO se emite reporte.
     */
    private const val MIN_KM_REPORTE = 0.3

    /**
     * Distancia (km) recorrida después de LLEGO_AL_PICKUP a partir de la cual
     * se asume que el pasajero ya subió.
     */
    private const val ABORDAJE_KM = 0.5

    /** Cota absoluta (km) para el fallback cuando el OCR no trae distancia del pickup.*/
    private const val PICKUP_TOPE_ABS_KM = 3.5

    /**
     * Km mínimos de carrera para contar el ingreso cuando el cierre no es un
     * completado/cancelado explícito y no hubo EN_VIAJE.
     */
    private const val MIN_KM_VIAJE_REAL = 1.0

    /**
     * Cooldown en ms tras un cierre durante el cual no se abre una sesión
     * nueva si no hay oferta pendiente, bruto ni trip_id visible.
     */
    private const val REOPEN_COOLDOWN_MS = 60_000L
}
