package com.brarebex.copiloto

import android.content.Context
import android.location.Location
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * JourneyTracker — la jornada de conducción (el "día" desde que te conectas hasta que cierras).
 *
 * SEÑAL DE CONECTADO = actividad reciente de Ridery:
 *   - onRideryConnected(): Ridery dio señal de vida.
 *   - onYummyActivo(): llegó una oferta.
 * Si Ridery no manda NADA por más de IDLE_TO_CLOSE_PERIOD_MS (30 min) → el periodo se
 * cierra en silencio y el GPS se apaga. La jornada sigue viva; al volver Ridery se abre
 * el siguiente periodo.
 *
 * SESIÓN ÚNICA POR DÍA CALENDARIO: tras cruzar las 00:00 la siguiente actividad abre una
 * jornada nueva. La sesión activa se persiste en prefs (sobrevive muertes del service)
 * y al cambiar el día CON una sesión de ayer viva, la de ayer se CIERRA igual (reporte)
 * antes de abrir la de hoy.
 *
 * EXACTITUD DEL INGRESO: reconciliarDesdeLedger() recalcula el bruto del día sumando
 * las capturas reales de TripLedger.viajes() del día — se llama al restaurar la sesión.
 *
 * GPS encendido mientras hay periodo abierto.
 */
object JourneyTracker {

    private const val TAG = "Copiloto/Journey"

    /** Ridery sin manifestarse por este tiempo = periodo desconectado (cierre silencioso). */
    private const val IDLE_TO_CLOSE_PERIOD_MS = 30L * 60L * 1_000L

    /** Ventana tras el último ping de Ridery en que los km GPS cuentan como "taxi". */
    private const val TAXI_MODE_GRACE_MS = 10L * 60L * 1_000L

    /** Cierre de la jornada: avisa a ViajeProvisional, cierra la sesión (reporte) y
     *  limpia prefs + GPS. */
    fun cerrarJornada(ctx: Context, motivo: String, notificar: Boolean = true) {
        // Called outside the lock and before the session is touched; a failure there does not stop
        // the close.
        runCatching { ViajeProvisional.onJornadaCerrada(ctx) }
        val cerrada = synchronized(lock) {
            // Si el proceso reinició, restaurar la sesión antes de cerrarla.
            if (session == null) { appCtx = ctx.applicationContext; restaurarDesdePrefs(ctx) }
            val s = session
            if (s != null) cerrarJornadaInternal(ctx, s, motivo, notificar)
            session = null
            s
        }
        // Prefs are cleared even when there was no session to close.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().remove(KEY_SESSION_JSON).remove(KEY_LAST_PING_MS).apply()
        if (cerrada != null) JourneyServiceController.stop(ctx)
    }

    /** Último ping de Ridery (ms epoch). 0 = nunca en esta jornada. */
    @Volatile private var lastRideryPingMs = 0L

    /** Último guardado a prefs desde onLocation: throttled a 30 s. */
    @Volatile private var ultimoGuardadoKmMs = 0L
    private const val THROTTLE_GUARDADO_KM_MS = 30_000L

    @Volatile private var session: JourneySession? = null
    @Volatile private var appCtx: Context? = null

    private const val PREFS_NAME = "copiloto_journey_persist"
    private const val KEY_SESSION_JSON = "session_v1"
    private const val KEY_LAST_PING_MS = "last_ridery_ping_ms"

    private val lock = Any()
    /**
     * Days follow the device's default time zone, so the rollover is at local midnight. Locale.US
     * keeps the digits ASCII. Each use gets its own formatter: SimpleDateFormat is not thread-safe.
     */
    private val dayFmt get() = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private fun currentDay(): String = dayFmt.format(Date())

    val isActive: Boolean get() = session != null
    fun kmTotalActual(): Double = synchronized(lock) { session?.kmTotal ?: 0.0 }

    /** Restaura la sesión de la jornada del día desde prefs (safety inicial: si el
     *  proceso murió y reinició, recuperar el estado). Si la sesión guardada es de un
     *  día anterior, la CIERRA (reporte) en vez de restaurarla. */
    fun init(ctx: Context) {
        val restaurado = synchronized(lock) {
            // Returning inside synchronized returns from init. A live session is never reloaded
            // over itself.
            if (appCtx != null && session != null) return
            appCtx = ctx.applicationContext
            restaurarDesdePrefs(ctx.applicationContext)
            session != null
        }
        // Reconciliar fuera del lock (lee el ledger).
        if (restaurado) reconciliarDesdeLedger(ctx.applicationContext)
    }

    private fun guardarEnPrefs(ctx: Context) {
        try {
            val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val s = session
            if (s == null) {
                prefs.edit().remove(KEY_SESSION_JSON).remove(KEY_LAST_PING_MS).apply()
                return
            }
            val periodosArr = org.json.JSONArray()
            for (p in s.periodos) periodosArr.put(
                org.json.JSONObject().put("inicio_ms", p.inicioMs).put("fin_ms", p.finMs)
            )
            // ultimaUbicacion is not saved. After a restore, the first fix only becomes the new
            // reference and adds no km.
            val json = org.json.JSONObject().apply {
                put("inicio_ms", s.inicioMs)
                put("fecha_dia", s.fechaDia)
                put("fin_ms", s.finMs)
                put("km_total", s.kmTotal)
                put("km_taxi", s.kmTaxi)
                put("km_personal", s.kmPersonal)
                put("ultimo_ts_ms", s.ultimoTsMs)
                put("num_ofertas", s.numOfertas)
                put("num_verdes", s.numVerdes)
                put("num_amarillos", s.numAmarillos)
                put("num_rojos", s.numRojos)
                put("num_oro", s.numOro)
                put("num_diamante", s.numDiamante)
                put("num_aceptadas", s.numAceptadas)
                put("ingreso_bruto_usd", s.ingresoBrutoUsd)
                put("ms_en_viaje_acumulado", s.msEnViajeAcumulado)
                put("viaje_en_curso_inicio_ms", s.viajeEnCursoInicioMs)
                put("km_en_viaje_acumulado", s.kmEnViajeAcumulado)
                put("periodos", periodosArr)
            }
            prefs.edit()
                .putString(KEY_SESSION_JSON, json.toString())
                .putLong(KEY_LAST_PING_MS, lastRideryPingMs)
                .apply()
        } catch (e: Exception) {
            Log.w(TAG, "guardarEnPrefs falló: ${e.message}")
        }
    }

    /** Restaura la sesión guardada. Si es de un día distinto al de hoy → la CIERRA
     *  (persistir reporte) en vez de restaurarla (regla: sesión por día calendario). */
    private fun restaurarDesdePrefs(ctx: Context) {
        try {
            val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val jsonStr = prefs.getString(KEY_SESSION_JSON, null) ?: return
            val json = org.json.JSONObject(jsonStr)
            // A missing fecha_dia never matches currentDay(), so such a session is closed rather
            // than restored.
            val diaGuardado = json.optString("fecha_dia", "")
            val hoy = currentDay()

            // A missing inicio_ms makes getLong throw. The catch only logs, nothing is restored,
            // and the prefs are kept as they were.
            val s = JourneySession(
                inicioMs = json.getLong("inicio_ms"),
                fechaDia = diaGuardado,
            ).apply {
                finMs = json.optLong("fin_ms", 0L)
                kmTotal = json.optDouble("km_total", 0.0)
                kmTaxi = json.optDouble("km_taxi", 0.0)
                kmPersonal = json.optDouble("km_personal", 0.0)
                ultimoTsMs = json.optLong("ultimo_ts_ms", 0L)
                numOfertas = json.optInt("num_ofertas", 0)
                numVerdes = json.optInt("num_verdes", 0)
                numAmarillos = json.optInt("num_amarillos", 0)
                numRojos = json.optInt("num_rojos", 0)
                numOro = json.optInt("num_oro", 0)
                numDiamante = json.optInt("num_diamante", 0)
                numAceptadas = json.optInt("num_aceptadas", 0)
                // Reads "ingreso_estimado_usd" when "ingreso_bruto_usd" is absent, and 0.0 if both
                // are missing.
                ingresoBrutoUsd = json.optDouble("ingreso_bruto_usd", json.optDouble("ingreso_estimado_usd", 0.0))
                msEnViajeAcumulado = json.optLong("ms_en_viaje_acumulado", 0L)
                viajeEnCursoInicioMs = json.optLong("viaje_en_curso_inicio_ms", 0L)
                kmEnViajeAcumulado = json.optDouble("km_en_viaje_acumulado", 0.0)
            }
            val periodosArr = json.optJSONArray("periodos")
            if (periodosArr != null) {
                for (i in 0 until periodosArr.length()) {
                    val pj = periodosArr.getJSONObject(i)
                    s.periodos.add(
                        PeriodoActivo(inicioMs = pj.getLong("inicio_ms")).apply {
                            finMs = pj.optLong("fin_ms", 0L)
                        }
                    )
                }
            }
            // The ping is restored before the day check so that cerrarJornadaInternal can use the
            // saved ping, not 0, to date yesterday's close.
            lastRideryPingMs = prefs.getLong(KEY_LAST_PING_MS, 0L)

            if (diaGuardado != hoy) {
                // Sesión de un día anterior viva: cerrarla en silencio con su reporte
                // ANTES de tocar algo de hoy.
                Log.i(TAG, "restaurada sesión de día anterior ($diaGuardado → $hoy), cerrando")
                session = s
                cerrarJornadaInternal(ctx, s, "cambio de día tras update", false)
                session = null
                prefs.edit().remove(KEY_SESSION_JSON).remove(KEY_LAST_PING_MS).apply()
                return
            }

            session = s
            val resumen = "$%.2f ingreso · %.1f km · %d ofertas · %d aceptadas".format(
                s.ingresoBrutoUsd, s.kmTotal, s.numOfertas, s.numAceptadas
            )
            Log.i(TAG, "jornada RESTAURADA día=$diaGuardado · $resumen")

            // Si quedó un periodo abierto (se mató el proceso con el GPS en marcha),
            // re-arrancar el service de ubicación.
            val abierto = s.periodos.lastOrNull()?.finMs == 0L
            if (abierto) { runCatching { JourneyServiceController.start(ctx) }; Log.i(TAG, "GPS de jornada reanudado tras restaurar (periodo abierto)") }
        } catch (e: Exception) {
            Log.w(TAG, "restaurarDesdePrefs falló: ${e.message}")
        }
    }

    fun onRideryConnected(ctx: Context) = marcarConexionActiva(ctx)
    /**
     * init runs first so a restarted process restores the saved session before this activity is
     * added to it. onRideryConnected skips that step.
     */
    fun onYummyActivo(ctx: Context) { init(ctx); marcarConexionActiva(ctx) }

    /** Ridery mostró actividad. Crea la sesión del día si no existía; si el día
     *  cambió con la sesión de ayer viva, la cierra (reporte) y abre una nueva. Abre
     *  un PeriodoActivo nuevo si no había uno abierto (rearranca el GPS). */
    private fun marcarConexionActiva(ctx: Context) {
        val hoy = currentDay()
        var arrancarGps = false
        synchronized(lock) {
            val ahora = System.currentTimeMillis()
            val s = session
            when {
                s == null -> {
                    session = JourneySession(inicioMs = ahora, fechaDia = hoy).apply {
                        periodos.add(PeriodoActivo(inicioMs = ahora))
                    }
                    arrancarGps = true
                    Log.i(TAG, "jornada INICIADA día=$hoy")
                }
                s.fechaDia != hoy -> {
                    // Nueva jornada 00:00→00:00: cerrar la de ayer (reporte) y abrir la de hoy.
                    Log.i(TAG, "cambio de día (${s.fechaDia} → $hoy) — cerrando jornada anterior")
                    cerrarJornadaInternal(ctx, s, "cambio de día")
                    session = JourneySession(inicioMs = ahora, fechaDia = hoy).apply {
                        periodos.add(PeriodoActivo(inicioMs = ahora))
                    }
                    arrancarGps = true
                }
                // This opens a new period when the last one is closed (finMs > 0) and also when
                // the list is empty, because lastOrNull() gives null and `!= true` accepts it. An
                // open last period matches no branch, so the call only refreshes the ping.
                s.periodos.lastOrNull()?.finMs?.let { it <= 0L } != true -> {
                    s.periodos.add(PeriodoActivo(inicioMs = ahora))
                    arrancarGps = true
                    Log.i(TAG, "PERIODO ${s.periodos.size} abierto en jornada de hoy")
                }
            }
            // The ping is stamped after the branches, so a close of yesterday's session above ends
            // at its last activity; the taxi grace and the idle close are measured from this event.
            lastRideryPingMs = ahora
        }
        // The service is started and prefs are written after the lock is released.
        if (arrancarGps) JourneyServiceController.start(ctx)
        guardarEnPrefs(ctx)
    }

    /** Contador de ofertas evaluadas hoy. */
    fun onOfertaEvaluada(nivel: SemaforoNivel) {
        synchronized(lock) {
            val s = session ?: return
            s.numOfertas++
            when (nivel) {
                SemaforoNivel.VERDE -> s.numVerdes++
                SemaforoNivel.AMARILLO -> s.numAmarillos++
                SemaforoNivel.ROJO -> s.numRojos++
                SemaforoNivel.ORO -> s.numOro++
                SemaforoNivel.DIAMANTE -> s.numDiamante++
            }
        }
        appCtx?.let { guardarEnPrefs(it) }
    }

    /** Contador de ofertas aceptadas hoy. brutoUsd = bruto conocido de la oferta. */
    fun onOfertaAceptada(brutoUsd: Double) {
        synchronized(lock) {
            val s = session ?: return
            // A non-positive amount changes neither the income nor the count of accepted offers.
            if (brutoUsd > 0.0) {
                s.ingresoBrutoUsd += brutoUsd
                s.numAceptadas++
                Log.i(TAG, "OFERTA ACEPTADA — bruto ${'$'}%.2f, ingreso día ${'$'}%.2f".format(brutoUsd, s.ingresoBrutoUsd))
            }
        }
        appCtx?.let {
            guardarEnPrefs(it)
            // push FUERA del lock y solo en el evento de negocio — el service de
            // ubicación NO pushea por GPS.
            JornadaSync.pushAsync(it)
        }
    }

    /** Viaje aceptado pero CANCELADO antes de terminar: quitar el bruto que sí se había
     *  sumado al aceptarlo (si no, el ingreso del día quedaba inflado). */
    fun onViajeCancelado(brutoUsd: Double) {
        synchronized(lock) {
            val s = session ?: return
            if (brutoUsd > 0.0) {
                // Both values stop at zero. Example: an income of 5.00 after a cancellation of
                // 8.00 becomes 0.00, not −3.00.
                s.ingresoBrutoUsd = (s.ingresoBrutoUsd - brutoUsd).coerceAtLeast(0.0)
                s.numAceptadas = (s.numAceptadas - 1).coerceAtLeast(0)
                Log.i(TAG, "VIAJE CANCELADO — resto bruto ${'$'}%.2f, ingreso día ${'$'}%.2f".format(brutoUsd, s.ingresoBrutoUsd))
            }
        }
        appCtx?.let { guardarEnPrefs(it); JornadaSync.pushAsync(it) }
    }

    fun onLocation(ctx: Context, loc: Location) {
        var cierreSinPing = false
        var guardarAhora = true
        synchronized(lock) {
            val s = session ?: return
            val ahora = System.currentTimeMillis()

            val ultima = s.ultimaUbicacion
            if (ultima != null) {
                val dKm = distanciaKm(ultima, loc)
                val dtMs = ahora - s.ultimoTsMs
                // Filtro de outliers: velocidad implícita < 200 km/h (descarta saltos GPS).
                val velKmh = if (dtMs > 0) dKm / (dtMs / 3_600_000.0) else 0.0
                if (dtMs > 0 && velKmh < 200.0) {
                    // Modo taxi = Ridery tiene vida RECIENTE (ping en la gracia). Sin su
                    // manifestación los km cuentan como PERSONALES.
                    val enTaxi = ahora - lastRideryPingMs < TAXI_MODE_GRACE_MS
                    if (enTaxi) s.kmTaxi += dKm else s.kmPersonal += dKm
                    s.kmTotal += dKm
                }
            }
            // This runs even for a rejected jump, so the next distance is measured from the
            // outlier point.
            s.ultimaUbicacion = loc
            s.ultimoTsMs = ahora

            // Desconexión proxy: ningún ping de Ridery > 30 min.
            if (ahora - lastRideryPingMs > IDLE_TO_CLOSE_PERIOD_MS) cierreSinPing = true

            // Guardado a prefs throttled a 30 s: los km acumulados se persisten aunque
            // el OEM mate el service en ese rato.
            if (ahora - ultimoGuardadoKmMs > THROTTLE_GUARDADO_KM_MS) {
                // The first fix after startup saves at once because the stamp starts at 0. The
                // stamp is not reset between sessions.
                ultimoGuardadoKmMs = ahora
            } else {
                guardarAhora = false
            }
        }
        // Afuera del lock (cerrarPeriodoActivo vuelve a tomarlo).
        if (guardarAhora) guardarEnPrefs(ctx)
        // Runs after the save. cerrarPeriodoActivo takes the lock again and saves a second time.
        if (cierreSinPing) cerrarPeriodoActivo(ctx, "sin ping de Ridery >30 min")
    }

    /** Cierre silencioso de periodo: la JORNADA sigue viva (no se reportan totales, no
     *  se limpia la sesión) — solo se marca el fin del periodo y se apaga el GPS. */
    private fun cerrarPeriodoActivo(ctx: Context, motivo: String) {
        synchronized(lock) {
            val s = session ?: return
            val activo = s.periodos.lastOrNull() ?: return
            // Repeated fixes after the close, or a second call, change nothing.
            if (activo.finMs > 0L) return  // ya estaba cerrado
            activo.finMs = System.currentTimeMillis()
            Log.i(TAG, "PERIODO cerrado: $motivo (jornada sigue viva, total ${"%.1f".format(s.kmTotal)} km)")
        }
        guardarEnPrefs(ctx)
        JourneyServiceController.stop(ctx)
    }

    /** Cierre REAL de jornada (cambio de día o cierre manual): persiste el reporte,
     *  suma los km al odómetro, muestra la notificación y oculta el FAB. */
    private fun cerrarJornadaInternal(ctx: Context, s: JourneySession, motivo: String, notificar: Boolean = true) {
        val ahora = System.currentTimeMillis()
        val ultimoEvento = maxOf(lastRideryPingMs, s.ultimoTsMs)
        // The close time is the later of the last Ridery ping and the last GPS fix, but only if it
        // falls after the session start and not after now. Otherwise it is now. Example: a session
        // opened at 08:00 with the last activity at 14:00 and closed at 02:00 gets an end of
        // 14:00, so the idle night is not counted. A ping of 0 falls back to now.
        val finReal = if (ultimoEvento in (s.inicioMs + 1)..ahora) ultimoEvento else ahora
        val periodoActivo = s.periodos.lastOrNull()
        // Only a still-open period gets finReal. Closed periods keep their own end.
        if (periodoActivo != null && periodoActivo.finMs == 0L) periodoActivo.finMs = finReal
        s.finMs = finReal

        val horas = horasConectadas(s, finReal)
        Log.i(TAG, "jornada CERRADA por: $motivo. Total: ${"%.1f".format(s.kmTotal)} km en " +
            "${"%.1f".format(horas)} h con ${s.periodos.size} periodos")

        // The report is written before the odometer and the notification. Only the odometer call
        // is wrapped in runCatching.
        persistirReporte(ctx, s, horas, motivo)
        // Sumar los km de la jornada al odómetro.
        runCatching { EconomicsStore.sumarKmAlOdometro(ctx, s.kmTotal) }
        // notificar=false al cerrar en silencio una sesión restaurada de un día anterior.
        if (notificar) JourneyReportNotifier.notify(ctx, s, horas)

        OverlayService.hideJornadaFab(ctx)
    }

    private fun horasConectadas(s: JourneySession, finReal: Long): Double {
        var ms = 0L
        for (p in s.periodos) {
            val inicio = p.inicioMs
            // An open period is measured up to finReal, and gaps between periods are not counted.
            // Example: 08:00–10:00 closed plus 11:00–open with finReal at 12:30 gives 2 h + 1.5 h
            // = 3.5 h.
            val fin = if (p.finMs > 0) p.finMs else finReal
            ms += (fin - inicio)
        }
        return ms / 3_600_000.0
    }

    private fun persistirReporte(ctx: Context, s: JourneySession, horas: Double, motivo: String) {
        val periodosArr = org.json.JSONArray()
        for (p in s.periodos) {
            periodosArr.put(org.json.JSONObject().put("inicio_ms", p.inicioMs).put("fin_ms", p.finMs))
        }
        val json = org.json.JSONObject().apply {
            put("type", "journey_day")
            put("fecha_dia", s.fechaDia)
            put("inicio_ms", s.inicioMs)
            put("fin_ms", s.finMs)
            // Values are rounded to two decimals only in the report. Prefs keep the raw values.
            put("km_total", round2(s.kmTotal))
            put("km_taxi", round2(s.kmTaxi))
            put("km_personal", round2(s.kmPersonal))
            put("horas_conectado", round2(horas))
            put("num_periodos", s.periodos.size)
            put("num_ofertas", s.numOfertas)
            put("num_aceptadas", s.numAceptadas)
            put("num_verdes", s.numVerdes)
            put("num_amarillos", s.numAmarillos)
            put("num_rojos", s.numRojos)
            put("num_oro", s.numOro)
            put("num_diamante", s.numDiamante)
            put("ingreso_bruto_usd", round2(s.ingresoBrutoUsd))
            put("periodos", periodosArr)
            put("cierre_motivo", motivo)
        }
        CaptureStore.append(ctx, json)
    }

    fun snapshot(): JourneySnapshot? {
        synchronized(lock) {
            val s = session ?: return null
            // Regla: sesión viva = jornada calendario del día. Al cruzar las 00:00 el
            // rollover real ocurre en marcarConexionActiva; mientras tanto el widget NO
            // muestra los km/ingreso de ayer con fecha de hoy.
            if (s.fechaDia != currentDay()) return null
            val ahora = System.currentTimeMillis()
            val enTaxi = ahora - lastRideryPingMs < TAXI_MODE_GRACE_MS
            val horas = horasConectadas(s, ahora)
            // With zero connected hours, the income per hour is 0 instead of a division by zero.
            val brutoHr = if (horas > 0) s.ingresoBrutoUsd / horas else 0.0

            // A trip in progress adds its elapsed time so far. A negative difference counts as 0.
            val desdeInicioViaje = if (s.viajeEnCursoInicioMs > 0L)
                (ahora - s.viajeEnCursoInicioMs).coerceAtLeast(0L) else 0L
            val msEnViajeEfectivoMs = s.msEnViajeAcumulado + desdeInicioViaje
            val hrsEnViaje = msEnViajeEfectivoMs / 3_600_000.0
            // Stops at zero when trip time exceeds connected time, for example after trips outside
            // any period.
            val hrsEnEspera = (horas - hrsEnViaje).coerceAtLeast(0.0)

            return JourneySnapshot(
                kmTotal = s.kmTotal,
                kmTaxi = s.kmTaxi,
                kmPersonal = s.kmPersonal,
                kmEnViaje = s.kmEnViajeAcumulado,
                horasConectado = horas,
                horasEnViaje = hrsEnViaje,
                horasMuertas = hrsEnEspera,
                modoActual = if (enTaxi) "taxi" else "personal",
                periodosCount = s.periodos.size,
                inicioMs = s.inicioMs,
                numOfertas = s.numOfertas,
                numVerdes = s.numVerdes,
                numAmarillos = s.numAmarillos,
                numRojos = s.numRojos,
                numOro = s.numOro,
                numDiamante = s.numDiamante,
                numAceptadas = s.numAceptadas,
                ingresoBrutoUsd = s.ingresoBrutoUsd,
                brutoPorHoraUsd = brutoHr,
            )
        }
    }

    /** Recalcula s.ingresoBrutoUsd sumando las capturas reales del ledger de HOY
     *  (TripLedger.viajes()). */
    fun reconciliarDesdeLedger(ctx: Context) {
        val hoy = currentDay()
        // The ledger day is taken from tsAceptado with the same local-time format as fechaDia. A
        // read failure leaves the session untouched.
        val viajesHoy = try {
            // Cancelados excluidos.
            TripLedger.viajes(ctx)
                .filter { !it.cancelado && dayFmt.format(Date(it.tsAceptado)) == hoy }
        } catch (e: Exception) {
            Log.w(TAG, "reconciliarDesdeLedger falló: ${e.message}")
            return
        }
        val brutoDia = viajesHoy.sumOf { it.brutoUsd }
        // brutoDia is computed before taking the lock, so a session that changed day in the
        // meantime is caught by the check below.
        synchronized(lock) {
            val s = session ?: return
            // Solo corregir la sesión si es del mismo día que el ledger (si no, no tocar).
            if (s.fechaDia != hoy) return
            // Solo subir (nunca bajar).
            if (brutoDia > s.ingresoBrutoUsd + 0.001) {
                Log.i(TAG, "ingreso del día reconciliado desde el ledger: " +
                    "$%.2f → $%.2f".format(s.ingresoBrutoUsd, brutoDia))
                s.ingresoBrutoUsd = brutoDia
                // numAceptadas se reconstruye a la par (solo sube).
                if (viajesHoy.size > s.numAceptadas) s.numAceptadas = viajesHoy.size
                guardarEnPrefs(ctx)
            }
        }
    }

    fun onViajeIniciado(ctx: Context, nowMs: Long) {
        synchronized(lock) {
            val s = session ?: return
            // Si ya había un viaje en curso (no se cerró el anterior), acumular su tramo
            // ANTES de reiniciar — así un viaje duplicado no descarta las horas del primero.
            if (s.viajeEnCursoInicioMs > 0L) {
                // Example: a start at 10:00 followed by another at 10:20 without a close keeps 20
                // min before restarting the clock.
                s.msEnViajeAcumulado += (nowMs - s.viajeEnCursoInicioMs).coerceAtLeast(0L)
            }
            s.viajeEnCursoInicioMs = nowMs
            guardarEnPrefs(ctx)
        }
    }
    fun onViajeCerrado(ctx: Context, nowMs: Long, kmViaje: Double = 0.0) {
        synchronized(lock) {
            val s = session ?: return
            // A close with no start recorded adds only the km, not any time.
            if (s.viajeEnCursoInicioMs > 0L) {
                s.msEnViajeAcumulado += (nowMs - s.viajeEnCursoInicioMs).coerceAtLeast(0L)
                s.viajeEnCursoInicioMs = 0L
            }
            if (kmViaje > 0.0) {
                s.kmEnViajeAcumulado += kmViaje
            }
            guardarEnPrefs(ctx)
        }
        // The push runs outside the lock.
        JornadaSync.pushAsync(ctx)
    }
}
