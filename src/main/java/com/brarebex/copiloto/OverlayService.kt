package com.brarebex.copiloto

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/**
 * Burbuja flotante por WindowManager. No es Service de Android pero se usa como fachada global.
 *
 * Modos:
 *   - SEMAFORO   : tarjeta top con el veredicto (auto-cierre 12s).
 *   - JORNADA    : tarjeta top con KPIs de la jornada (auto-cierre 5s, colapsa a la burbuja).
 *   - JORNADA_FAB: burbuja flotante pequeña. Tap = expandir, drag a otra posición.
 *   - PAUSADO_FAB: burbuja de pausado. Tap = reactivar.
 *
 * El auto-cierre aplica a SEMAFORO y JORNADA; las burbujas no se auto-cierran y se ocultan
 * cuando termina la jornada o se pausa el overlay.
 */
object OverlayService {

    /** Cuánto permanece visible la tarjeta de JORNADA después de la última captura antes de colapsar al FAB. */
    private const val AUTO_CLOSE_JORNADA_MS = 5_000L
    /** Cuánto permanece el banner de SEMAFORO (veredicto de la oferta) antes de cerrarse. */
    private const val AUTO_CLOSE_SEMAFORO_MS = 12_000L
    /**
     * Positions are stored in pixels, so a saved spot is kept as is across rotations and density
     * changes.
     */
    private const val PREFS = "copiloto_overlay"
    private const val KEY_FAB_X = "fab_x"
    private const val KEY_FAB_Y = "fab_y"
    private const val KEY_COLLAPSED = "collapsed"
    private const val KEY_FAB_ALPHA = "fab_alpha"
    /** Opacidad mínima — bubble nunca puede ser totalmente invisible (UX guard). */
    private const val FAB_ALPHA_MIN = 20  // %

    /** Opacidad actual de la burbuja (%), 20..100. Defecto: 100. */
    fun getFabAlphaPct(ctx: Context): Int =
        prefs(ctx).getInt(KEY_FAB_ALPHA, 100).coerceIn(FAB_ALPHA_MIN, 100)

    /**
     * Guarda la nueva opacidad y la aplica en vivo si la burbuja está visible.
     * No usa app bg-alpha — se aplica vía View.alpha para no afectar la tarjeta de jornada.
     */
    fun setFabAlphaPct(ctx: Context, pct: Int) {
        // Example: 5 becomes 20 and 150 becomes 100. A stored 20 becomes View.alpha 0.2.
        val clamped = pct.coerceIn(FAB_ALPHA_MIN, 100)
        prefs(ctx).edit().putInt(KEY_FAB_ALPHA, clamped).apply()
        // The preference is written first, so the next attach picks up the new opacity even when
        // no bubble is showing now. The live change is posted to the main thread.
        handler.post {
            val v = currentView ?: return@post
            val isFab = currentMode == Mode.JORNADA_FAB || currentMode == Mode.PAUSADO_FAB
            if (isFab) v.alpha = clamped / 100f
        }
    }
    private const val TAG = "Copiloto/Overlay"

    private enum class Mode { NONE, SEMAFORO, JORNADA, JORNADA_FAB, PAUSADO_FAB }

    private var wm: WindowManager? = null
    private var currentView: View? = null
    /**
     * Every shown read and write of the fields below happens on the main looper, through this
     * handler or through view listeners, so they need no locking.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var currentMode: Mode = Mode.NONE
    private var lastSnap: JourneySnapshot? = null
    private var lastMetaDia: Double = 0.0
    private var lastFalta: Double = 0.0

    fun canDraw(ctx: Context): Boolean = Settings.canDrawOverlays(ctx)

    fun show(ctx: Context, result: CherryPickerResult) {
        // Only the application context is kept, so this global object never holds on to an
        // Activity.
        val appCtx = ctx.applicationContext
        handler.post { showSemaforoInternal(appCtx, result) }
    }

    fun showJornada(ctx: Context, snap: JourneySnapshot, metaDiaUsd: Double, ingresoFaltanteUsd: Double) {
        val appCtx = ctx.applicationContext
        handler.post { showJornadaInternal(appCtx, snap, metaDiaUsd, ingresoFaltanteUsd) }
    }

    fun hide(ctx: Context) {
        handler.post { hideInternal() }
    }

    fun hideIfJornada(ctx: Context) {
        handler.post {
            // The semáforo and pause bubble are not affected, so this can be called when a session
            // ends without hiding an offer verdict.
            if (currentMode == Mode.JORNADA || currentMode == Mode.JORNADA_FAB) {
                hideInternal()
            }
        }
    }

    /**
     * Persistente: ancla la burbuja de jornada si JourneyTracker tiene sesión en curso.
     * No depende de recibir una oferta. Idempotente — no re-renderea si ya hay algo pintado.
     * No-op si la app está pausada o no hay permiso de overlay.
     *
     * Si aún no hay sesión, no ancla nada (y oculta un FAB de jornada obsoleto si lo hubiera).
     */
    fun ensureJornadaFab(ctx: Context) {
        val appCtx = ctx.applicationContext
        handler.post {
            if (!canDraw(appCtx)) return@post
            if (AppState.estaPausado(appCtx)) return@post
            val snap = JourneyTracker.snapshot() ?: run {
                // Sin sesión: si por alguna razón hay un FAB anclado obsoleto, ocultarlo.
                if (currentMode == Mode.JORNADA_FAB) hideInternal()
                return@post
            }
            // Si ya hay algo pintado (semáforo por ejemplo), no lo pisamos.
            if (currentMode != Mode.NONE) return@post
            val settings = EconomicsStore.load(appCtx)
            lastSnap = snap
            // Example: 10 USD/h over 8 h gives a day goal of 80. With 95 earned, falta is clamped
            // to 0, not -15.
            lastMetaDia = settings.metaHoraUsd * settings.horasTrabajoDia
            lastFalta = (lastMetaDia - snap.ingresoBrutoUsd).coerceAtLeast(0.0)
            renderAndAttachJornada(appCtx, Mode.JORNADA_FAB)
            DiagLog.log(appCtx, "overlay", "burbuja jornada anclada (persistente)")
        }
    }

    /** Oculta el overlay de jornada (tarjeta o FAB). */
    fun hideJornadaFab(ctx: Context) {
        handler.post {
            if (currentMode == Mode.JORNADA || currentMode == Mode.JORNADA_FAB) hideInternal()
        }
    }

    /**
     * Muestra la burbuja especial de "PAUSADO". Tocarla reanuda la app (AppState.reanudar)
     * y la oculta. NO se auto-cierra.
     */
    fun showPausadoFab(ctx: Context) {
        val appCtx = ctx.applicationContext
        handler.post { showPausadoFabInternal(appCtx) }
    }

    /** Oculta el FAB de pausado. */
    fun hidePausadoFab(ctx: Context) {
        handler.post {
            if (currentMode == Mode.PAUSADO_FAB) hideInternal()
        }
    }

    /**
     * Encola una acción para correr después del layout pass del semáforo vigente: se programa
     * en handler.post y luego se encadenan dos View.post sobre la vista actual, de modo que la
     * vista ya esté inflada y medida. Si no hay semáforo vigente al ejecutar el post, es no-op.
     */
    fun runAfterSemaforoRendered(callback: () -> Unit) {
        handler.post {
            val view = currentView
            if (view != null && currentMode == Mode.SEMAFORO) {
                // The mode check runs once, when the handler post executes. The two nested
                // View.post calls are not re-checked, so the callback still runs even if the
                // semáforo closes or is replaced before they fire.
                view.post { view.post { callback() } }
            }
        }
    }

    private fun showPausadoFabInternal(appCtx: Context) {
        if (!canDraw(appCtx)) {
            Log.w(TAG, "sin permiso SYSTEM_ALERT_WINDOW — pausado FAB descartado")
            return
        }
        try {
            hideInternal()
            val themed = ContextThemeWrapper(appCtx, R.style.Theme_Copiloto)
            val root = LayoutInflater.from(themed).inflate(R.layout.overlay_pausado_fab, null, false)
            attachFabHandlers(appCtx, root)
            // Tap = reactivar.
            root.setOnClickListener {
                hideInternal()
                AppState.reanudar(appCtx)
                Toast.makeText(appCtx, "Copiloto iA reactivado.", Toast.LENGTH_SHORT).show()
            }
            attachToWindow(appCtx, root, fab = true)
            currentMode = Mode.PAUSADO_FAB
            // The pause bubble never auto-closes. It stays until tapped or until hidePausadoFab.
            handler.removeCallbacks(autoCloseRunnable)
            Log.i(TAG, "PAUSADO_FAB mostrado")
        } catch (t: Exception) {
            Log.e(TAG, "showPausadoFabInternal falló: ${t.message}", t)
            currentView = null
            currentMode = Mode.NONE
        }
    }

    private fun showSemaforoInternal(appCtx: Context, result: CherryPickerResult) {
        if (!canDraw(appCtx)) {
            Log.w(TAG, "sin permiso SYSTEM_ALERT_WINDOW — semáforo descartado")
            return
        }
        try {
            // Only one overlay window exists at a time, so whatever was showing is removed before
            // the new view is attached.
            hideInternal()
            val themed = ContextThemeWrapper(appCtx, R.style.Theme_Copiloto)
            val root = LayoutInflater.from(themed).inflate(R.layout.overlay_semaforo, null, false)
            renderSemaforo(root, result)
            attachToWindow(appCtx, root, fab = false)
            currentMode = Mode.SEMAFORO
            scheduleAutoClose(AUTO_CLOSE_SEMAFORO_MS)
            Log.i(TAG, "overlay SEMAFORO mostrado: ${result.nivel}")
        } catch (t: Exception) {
            Log.e(TAG, "showSemaforoInternal falló: ${t.message}", t)
            currentView = null
            currentMode = Mode.NONE
        }
    }

    private fun showJornadaInternal(appCtx: Context, snap: JourneySnapshot, metaDia: Double, falta: Double) {
        if (!canDraw(appCtx)) return
        // Si la app está pausada, no mostramos overlays de jornada — el estado "PAUSADO" gana
        if (AppState.estaPausado(appCtx)) return
        // Si ya hay un semáforo activo, lo dejamos arriba (su auto-close lo cierra solo).
        if (currentMode == Mode.SEMAFORO && currentView != null) return

        lastSnap = snap
        lastMetaDia = metaDia
        lastFalta = falta

        // The persisted collapsed flag picks card or bubble, so a user who collapsed the card
        // keeps getting the bubble on later updates.
        val collapsed = prefs(appCtx).getBoolean(KEY_COLLAPSED, false)
        val targetMode = if (collapsed) Mode.JORNADA_FAB else Mode.JORNADA

        try {
            val existing = currentView
            // Same mode: only the card has content to refresh. A JORNADA_FAB that is already
            // showing is left as is, and it gets no auto-close.
            if (currentMode == targetMode && existing != null) {
                // Modo idéntico: solo refrescar contenido
                if (targetMode == Mode.JORNADA) {
                    renderJornada(existing, snap, metaDia, falta)
                    scheduleAutoClose(AUTO_CLOSE_JORNADA_MS)
                }
                return
            }
            // Cambió de modo (semáforo → jornada, fab → panel, etc): quitar vista vieja y montar nueva.
            hideInternal()
            renderAndAttachJornada(appCtx, targetMode)
            if (targetMode == Mode.JORNADA) scheduleAutoClose(AUTO_CLOSE_JORNADA_MS)
            Log.d(TAG, "overlay $targetMode mostrado")
            DiagLog.log(appCtx, "overlay", "jornada montada (modo $targetMode)")
        } catch (t: Exception) {
            Log.e(TAG, "showJornadaInternal falló: ${t.message}", t)
            currentView = null
            currentMode = Mode.NONE
        }
    }

    private fun renderAndAttachJornada(appCtx: Context, mode: Mode) {
        val themed = ContextThemeWrapper(appCtx, R.style.Theme_Copiloto)
        when (mode) {
            Mode.JORNADA -> {
                val root = LayoutInflater.from(themed).inflate(R.layout.overlay_jornada, null, false)
                // Relies on lastSnap and lastMeta/lastFalta being set before this call. If
                // lastSnap is null, the card keeps the text from its layout.
                lastSnap?.let { renderJornada(root, it, lastMetaDia, lastFalta) }
                root.setOnClickListener { toggleCollapsed(appCtx) }
                attachToWindow(appCtx, root, fab = false)
                currentMode = Mode.JORNADA
            }
            Mode.JORNADA_FAB -> {
                val root = LayoutInflater.from(themed).inflate(R.layout.overlay_jornada_fab, null, false)
                attachFabHandlers(appCtx, root)
                attachToWindow(appCtx, root, fab = true)
                currentMode = Mode.JORNADA_FAB
            }
            else -> Unit
        }
    }

    /** Toggle collapsed ↔ expandido. Se usa desde el tap de la burbuja y del panel. */
    private fun toggleCollapsed(appCtx: Context) {
        val p = prefs(appCtx)
        // The new state is taken from what is on screen: the timeout collapses the card to the
        // bubble without writing the flag, and a tap on that bubble must open the card.
        val nuevoCollapsed = currentMode != Mode.JORNADA_FAB
        p.edit().putBoolean(KEY_COLLAPSED, nuevoCollapsed).apply()
        hideInternal()
        renderAndAttachJornada(appCtx, if (nuevoCollapsed) Mode.JORNADA_FAB else Mode.JORNADA)
        if (!nuevoCollapsed) scheduleAutoClose(AUTO_CLOSE_JORNADA_MS)
    }

    /**
     * El FAB se puede mover con touch-drag, pero si el usuario no mueve el dedo, eso es un TAP y
     * debe expandir el panel. Detectamos si hubo movimiento real contra el touch slack del sistema.
     */
    private fun attachFabHandlers(appCtx: Context, v: View) {
        val slop = ViewConfiguration.get(appCtx).scaledTouchSlop
        var startX = 0
        var startY = 0
        var startRawX = 0f
        var startRawY = 0f
        var moved = false

        v.setOnTouchListener { _, event ->
            val lp = (v.layoutParams as? WindowManager.LayoutParams) ?: return@setOnTouchListener false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = lp.x
                    startY = lp.y
                    startRawX = event.rawX
                    startRawY = event.rawY
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Raw screen coordinates are used because the window itself moves during the
                    // drag, and view-relative coordinates would shift with every updateViewLayout.
                    val dx = (event.rawX - startRawX).toInt()
                    val dy = (event.rawY - startRawY).toInt()
                    // Once the slop is exceeded, the gesture stays a drag until the next
                    // ACTION_DOWN, so jitter back inside the slop does not turn it into a tap.
                    if (!moved && (Math.abs(dx) > slop || Math.abs(dy) > slop)) moved = true
                    if (moved) {
                        lp.x = startX + dx
                        lp.y = startY + dy
                        try { wm?.updateViewLayout(v, lp) } catch (_: Exception) {}
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (moved) {
                        // Persistir nueva posición
                        prefs(appCtx).edit()
                            .putInt(KEY_FAB_X, lp.x)
                            .putInt(KEY_FAB_Y, lp.y)
                            .apply()
                    } else {
                        // Tap (no hubo movimiento): la burbuja de pausa reactiva con su click; la de
                        // jornada, que no tiene click, expande el panel.
                        if (!v.performClick()) toggleCollapsed(appCtx)
                    }
                }
                else -> return@setOnTouchListener false
            }
            // Consuming DOWN/MOVE/UP means the system never fires the click listener on its own.
            // Clicks happen only through the explicit performClick above.
            true
        }
    }

    private fun attachToWindow(appCtx: Context, root: View, fab: Boolean) {
        val metrics: DisplayMetrics = appCtx.resources.displayMetrics
        val params: WindowManager.LayoutParams

        if (fab) {
            // 56dp burbuja, top-right por defecto si no hay posición guardada.
            val prefs = prefs(appCtx)
            // Example: width 1080 px at density 2.75 gives 56dp = 154 and 16dp = 44, so defaultX =
            // 1080 - 154 - 44 = 882.
            val defaultX = metrics.widthPixels - dp(appCtx, 56) - dp(appCtx, 16)
            val defaultY = dp(appCtx, 120)
            params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply {
                // TOP|START makes x/y pixel offsets from the top-left corner, which is the frame
                // the saved KEY_FAB_X/KEY_FAB_Y values are stored in.
                gravity = Gravity.TOP or Gravity.START
                x = prefs.getInt(KEY_FAB_X, defaultX)
                y = prefs.getInt(KEY_FAB_Y, defaultY)
            }
        } else {
            // Example: 1080 px wide gives a 918 px card, centred horizontally.
            val width = (metrics.widthPixels * 0.85).toInt()
            params = WindowManager.LayoutParams(
                width,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            ).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                y = dp(appCtx, 105)
            }
        }

        // Aplicar opacidad guardada al FAB sin tocar bg-alpha de la app.
        if (fab) root.alpha = getFabAlphaPct(appCtx) / 100f

        val windowManager = appCtx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // addView can throw, for example if the overlay permission is revoked. currentView and wm
        // are only assigned after it succeeds, and callers catch the throw and reset the mode.
        windowManager.addView(root, params)
        currentView = root
        wm = windowManager
    }

    private val autoCloseRunnable = Runnable {
        // Si estamos en jornada y la app no está pausada, COLAPSAMOS a la burbuja en vez de cerrar.
        val appCtx = currentView?.context?.applicationContext
        // Capture the mode before hideInternal, because hideInternal resets currentMode to NONE
        // and the SEMAFORO check further down needs the value from before the close.
        val mode = currentMode
        if (appCtx != null && mode == Mode.JORNADA && !AppState.estaPausado(appCtx)) {
            // Solo colapsar si seguimos con jornada activa
            if (JourneyTracker.snapshot() != null) {
                DiagLog.log(appCtx, "overlay", "tarjeta colapsada a burbuja (timeout)")
                hideInternal()
                renderAndAttachJornada(appCtx, Mode.JORNADA_FAB)
                return@Runnable
            }
        }
        // Caso general: cerrar normal y, si había semáforo, asegurar la burbuja ancla de jornada.
        if (appCtx != null && (mode == Mode.JORNADA || mode == Mode.JORNADA_FAB)) {
            DiagLog.log(appCtx, "overlay", "auto-close (${mode}) — panel oculto")
        }
        hideInternal()
        // Si el semáforo se acaba de ocultar y hay jornada activa, mostrar burbuja ancla.
        if (appCtx != null && mode == Mode.SEMAFORO) {
            // ensureJornadaFab posts its work, so it runs after this runnable finishes. By then
            // hideInternal has set the mode to NONE, so its "already painted" guard does not skip
            // the bubble.
            ensureJornadaFab(appCtx)
        }
    }

    private fun scheduleAutoClose(ms: Long) {
        // Only one timeout is ever pending, and every call restarts the countdown from zero. A
        // JORNADA refresh 4s into its 5s timer leaves the card up another full 5s.
        handler.removeCallbacks(autoCloseRunnable)
        handler.postDelayed(autoCloseRunnable, ms)
    }

    private fun hideInternal() {
        // Cancel any pending timeout first, so a countdown started for the old view cannot close
        // or collapse whatever is shown next.
        handler.removeCallbacks(autoCloseRunnable)
        val v = currentView ?: return
        try {
            wm?.removeView(v)
        } catch (e: Exception) {
            Log.w(TAG, "removeView falló: ${e.message}")
        }
        // State is reset even when removeView throws, so callers can always attach a fresh view
        // after this.
        currentView = null
        currentMode = Mode.NONE
    }

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // --- Renderers ------------------------------------------------------------

    private fun renderSemaforo(root: View, result: CherryPickerResult) {
        val header   = root.findViewById<LinearLayout>(R.id.overlayHeader)
        val emoji    = root.findViewById<TextView>(R.id.overlayEmoji)
        val label    = root.findViewById<TextView>(R.id.overlayLabel)
        val pay      = root.findViewById<TextView>(R.id.overlayPay)
        val ingreso  = root.findViewById<TextView>(R.id.overlayIngreso)
        val neto     = root.findViewById<TextView>(R.id.overlayNeto)
        val hora     = root.findViewById<TextView>(R.id.overlayHora)
        val km       = root.findViewById<TextView>(R.id.overlayKm)
        val meta     = root.findViewById<TextView>(R.id.overlayMeta)
        val minHora  = root.findViewById<TextView>(R.id.overlayMinHora)
        val minKm    = root.findViewById<TextView>(R.id.overlayMinKm)
        val blanco = Color.WHITE

        // Header color/text por nivel.
        val (bgColor, textColor, netoColor) = when (result.nivel) {
            SemaforoNivel.VERDE    -> Triple(Color.rgb(0x16, 0xA3, 0x4A), blanco, Color.rgb(0x15, 0x80, 0x3D))
            SemaforoNivel.AMARILLO -> Triple(Color.rgb(0xEA, 0xB3, 0x08), Color.rgb(0x1A, 0x1A, 0x1A), Color.rgb(0xCA, 0x8A, 0x04))
            SemaforoNivel.ROJO     -> Triple(Color.rgb(0xDC, 0x26, 0x26), blanco, Color.rgb(0xB9, 0x1C, 0x1C))
            SemaforoNivel.ORO      -> Triple(Color.rgb(0xB8, 0x86, 0x0B), blanco, Color.rgb(0x8B, 0x69, 0x14))    // dorado oscuro
            SemaforoNivel.DIAMANTE -> Triple(Color.rgb(0x08, 0x91, 0xB2), blanco, Color.rgb(0x0E, 0x74, 0x90))
        }
        // Verde $/h o $/km = pasó ese umbral
        // Rojo $/h o $/km = está bajo ese umbral
        // Gris = umbral en $0.00
        header.setBackgroundColor(bgColor)
        label.setTextColor(textColor)
        pay.setTextColor(textColor)
        emoji.setText(result.nivel.emoji)
        label.setText(result.nivel.labelEs)
        pay.setText(when (result.paymentMethod) {
            "cash" -> "💵 Efectivo"
            "in_app" -> "💳 In-app"
            else -> "💳 Pago"
        })
        ingreso.setText("\$%.2f".format(result.ingresoUsd))
        neto.setText("\$%.2f".format(result.netoUsd))
        neto.setTextColor(netoColor)
        // A threshold of zero or less means none is configured, and it shows as a dash instead of
        // "$0.00".
        minHora.setText(if (result.metaHora > 0.0) "mín \$%.2f".format(result.metaHora) else "mín —")
        minKm.setText(if (result.umbralKm > 0.0) "mín \$%.2f".format(result.umbralKm) else "mín —")
        hora.setText("\$/h \$%.2f".format(result.usdPorHora))
        km.setText("\$/km \$%.2f".format(result.usdPorKm))
        hora.setTextColor(
            if (result.metaHora <= 0.0) Color.rgb(0x47, 0x55, 0x69)
            else if (result.pasaHora) Color.rgb(0x15, 0x80, 0x3D)  // ✅ verde: pasó el mínimo
            else Color.rgb(0xDC, 0x26, 0x26))                       // 🔴 rojo: bajo el mínimo
        km.setTextColor(
            if (result.costoKm <= 0.0) Color.rgb(0x47, 0x55, 0x69)
            else if (result.pasaKm) Color.rgb(0x15, 0x80, 0x3D)
            else Color.rgb(0xDC, 0x26, 0x26))
        // Pickup ratio: porción de km vacío hacia el pickup. Rojo con aviso si es ineficiente.
        // Solo se muestra si hay ratio y km total conocidos.
        if (result.pickupRatio > 0 && result.kmTotal > 0) {
            // Truncated, not rounded: a ratio of 0.375 shows as 37%.
            val pct = (result.pickupRatio * 100).toInt()
            if (result.pickupIneficiente) {
                meta.text = "⚠️ $pct% vacío"
                meta.setTextColor(Color.rgb(0xDC, 0x26, 0x26))
            } else {
                meta.text = "$pct% vacío"
                meta.setTextColor(Color.rgb(0x64, 0x74, 0x8B))
            }
            meta.visibility = View.VISIBLE
        } else {
            meta.visibility = View.GONE
        }
    }

    private fun renderJornada(root: View, snap: JourneySnapshot, metaDia: Double, falta: Double) {
        root.findViewById<TextView>(R.id.jornadaModo).text = snap.modoActual
        root.findViewById<TextView>(R.id.jornadaIngreso).text = "\$%.2f".format(snap.ingresoBrutoUsd)
        root.findViewById<TextView>(R.id.jornadaKm).text = "%.1f km".format(snap.kmTotal)
        // 0.1 h is six minutes. Below that the paused time is left out of the text.
        val horasTxt = if (snap.horasMuertas >= 0.1) {
            "%.1fh · %.1fh ⏸".format(snap.horasConectado, snap.horasMuertas)
        } else {
            "%.1f h".format(snap.horasConectado)
        }
        root.findViewById<TextView>(R.id.jornadaHoras).text = horasTxt
        val tiersExtra = buildString {
            if (snap.numOro > 0) append(" 🥇${snap.numOro}")
            if (snap.numDiamante > 0) append(" 💎${snap.numDiamante}")
        }
        root.findViewById<TextView>(R.id.jornadaOfertas).text =
            "✓${snap.numAceptadas}/${snap.numOfertas} · 🟢${snap.numVerdes} 🟡${snap.numAmarillos} 🔴${snap.numRojos}$tiersExtra"

        // Mínimos vs promedio actual — recalculados con los datos de la jornada.
        val settings = EconomicsStore.load(root.context)
        val umbralHora = settings.metaHoraUsd
        val umbralKm = settings.costoTotalUsdPorKm
        val soloViajes = settings.calcularSoloViajes
        // In solo-viajes mode both rates use only time and distance spent on trips, not the
        // whole connected session.
        val hEff = if (soloViajes) snap.horasEnViaje else snap.horasConectado
        val kEff = if (soloViajes) snap.kmEnViaje else snap.kmTotal
        // A zero denominator yields 0.0, not Infinity or NaN, early in the session.
        val usdHora = if (hEff > 0.0) snap.ingresoBrutoUsd / hEff else 0.0
        val usdKm = if (kEff > 0.0) snap.ingresoBrutoUsd / kEff else 0.0
        val minHoraTv = root.findViewById<TextView>(R.id.jornadaMinHora)
        val minKmTv = root.findViewById<TextView>(R.id.jornadaMinKm)
        val usdHoraTv = root.findViewById<TextView>(R.id.jornadaUsdHora)
        val usdKmTv = root.findViewById<TextView>(R.id.jornadaUsdKm)
        minHoraTv.text = if (umbralHora > 0.0) "mín \$%.2f/h".format(umbralHora) else "mín —"
        minKmTv.text = if (umbralKm > 0.0) "mín \$%.2f/km".format(umbralKm) else "mín —"
        // En modo solo-viajes, no mostrar $/h ni $/km hasta tener datos suficientes: mínimo 3 min de viaje
        // para $/h y 0.3 km para $/km.
        val mostrarUsdHora = !soloViajes || hEff >= 0.05
        val mostrarUsdKm   = !soloViajes || kEff >= 0.3
        usdHoraTv.text = if (mostrarUsdHora) "$%.2f/h".format(usdHora) else "—"
        usdKmTv.text   = if (mostrarUsdKm)   "$%.2f/km".format(usdKm) else "—"
        // Etiqueta "viajes" visible en modo solo-viajes
        if (soloViajes) {
            root.findViewById<TextView>(R.id.jornadaModo).text =
                "${snap.modoActual} · viajes"
        }
        // Gris si la métrica no tiene datos todavía o no hay mínimo; verde si lo alcanza; rojo si está bajo.
        usdHoraTv.setTextColor(
            if (!mostrarUsdHora || umbralHora <= 0.0) Color.rgb(0x94, 0xA3, 0xB8)
            else if (usdHora >= umbralHora) Color.rgb(0x22, 0xC5, 0x5E)
            else Color.rgb(0xEF, 0x44, 0x44)
        )
        usdKmTv.setTextColor(
            if (!mostrarUsdKm || umbralKm <= 0.0) Color.rgb(0x94, 0xA3, 0xB8)
            else if (usdKm >= umbralKm) Color.rgb(0x22, 0xC5, 0x5E)
            else Color.rgb(0xEF, 0x44, 0x44)
        )

        root.findViewById<TextView>(R.id.jornadaMeta).text =
            if (metaDia > 0.0) {
                // %.0f rounds, so falta 12.6 shows as "falta $13".
                val msg = if (falta > 0.0) " · falta \$%.0f".format(falta) else " · ¡meta cumplida!"
                "Meta día \$%.0f%s".format(metaDia, msg)
            } else {
                "Meta día — (configura Mi negocio)"
            }

        // Alerta parpadeante: visible si hay problema con OBD, o si el autoconectar está
        // habilitado pero el OBD no está leyendo de verdad.
        val alerta = root.findViewById<TextView>(R.id.jornadaObdAlerta)
        val problema = ObdScannerService.estaEnProblema()
        if (problema || (ObdAutoConnect.habilitado(root.context) && !ObdScannerService.estaLeyendoDeVerdad())) {
            alerta.visibility = View.VISIBLE
            // The blink is started only when none is running, so the every-refresh render does
            // not restart the animation.
            if (alerta.animation == null) {
                val blink = AlphaAnimation(1.0f, 0.15f).apply {
                    duration = 500
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                }
                alerta.startAnimation(blink)
            }
        }
        else {
            // The animation must be cleared, not just hidden, so the next alert starts a fresh
            // blink through the null check above.
            alerta.clearAnimation()
            alerta.visibility = View.GONE
        }

        // Botón PAUSAR: setPausado(true) → cancelar telemetría → cambiar overlay a modo PAUSADO.
        val btnPausar = root.findViewById<TextView>(R.id.jornadaBtnPausar)
        btnPausar?.setOnClickListener {
            val ctx = root.context.applicationContext
            // The pause flag is set before showPausadoFab runs. From then on
            // showJornadaInternal and ensureJornadaFab return early, so the jornada card
            // cannot come back over the pause bubble.
            AppState.setPausado(ctx, true)
            Toast.makeText(ctx, "Copiloto iA pausado. Toca el botón ▶ para reactivar.", Toast.LENGTH_LONG).show()
            // Cancelamos el worker de telemetría para feedback inmediato.
            androidx.work.WorkManager.getInstance(ctx).cancelUniqueWork("copiloto_telemetry_upload")
            // Reemplazar el overlay de jornada por la burbuja especial PAUSADO que reactiva al tap
            showPausadoFab(ctx)
        }
    }

    private fun dp(ctx: Context, v: Int): Int {
        val d = ctx.resources.displayMetrics.density
        // Truncates toward zero: 56dp at density 2.75 is 154.0 and gives 154, and 5dp at 1.5 gives
        // 7, not 8.
        return (v * d).toInt()
    }
}
