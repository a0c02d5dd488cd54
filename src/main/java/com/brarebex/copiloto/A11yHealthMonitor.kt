package com.brarebex.copiloto

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Monitor de salud del AccessibilityService de Copiloto.
 *
 * Señal usada: llegan notifs de Ridery nuevas pero los EVENTOS del a11y se callaron. Cada notif
 * que llega con el a11y mudo cuenta como "huérfana"; con suficientes huérfanas se intenta revivir
 * el a11y y, si no se puede, se alerta al chofer tras una gracia.
 *
 * Sólo cuentan NOTIFICACIONES DE ACTIVIDAD (“solicitud”, “viaje”); el resto (cierre de turno,
 * funcionamiento) se IGNORA para no falsear la detección.
 *
 * Reset: cualquier evento del a11y → onA11yEvent().
 */
object A11yHealthMonitor {
    private const val TAG = "Copiloto/A11yHealth"
    private const val PREFS = "copiloto_a11y_health"
    private const val KEY_LAST_RIDERY_NOTIF_MS = "last_ridery_notif_ms"
    private const val KEY_LAST_A11Y_MS = "last_a11y_event_ms"
    private const val KEY_RIDERY_NOTIFS_SIN_A11Y = "ridery_notifs_sin_a11y"
    private const val KEY_LAST_WARN_NOTIF_MS = "last_warn_notif_ms"

    // Gap SIN eventos del a11y a partir del cual se lo considera mudo (5 min).
    private const val UMBRAL_GAP_MS = 5 * 60 * 1000L
    // Notif de actividad "reciente": acota el heartbeat a cuando hubo tráfico en los últimos 10 min.
    private const val VENTANA_NOTIF_RECIENTE_MS = 10 * 60 * 1000L
    // Notifs de actividad acumuladas con el a11y mudo antes de reaccionar.
    private const val MIN_NOTIFS_PARA_ALERTAR = 2

    // NOTIFICACIONES DE ACTIVIDAD — las que Copiloto tiene que leer.
    private val NOTIF_ACTIVIDAD = listOf("solicitud", "viaje")

    // Mínimo entre dos alertas mostradas al chofer.
    private const val THROTTLE_WARN_MS = 15 * 60 * 1000L

    // Gracia tras decidir alertar: si el a11y vuelve a dar eventos en este tiempo, no se alerta.
    private const val GRACIA_REVIVE_MS = 30_000L

    private const val CHANNEL_ID = "a11y_health"
    private const val CHANNEL_NAME = "Conexión con Ridery"
    private const val NOTIF_ID = 4501

    /**
     * @return true si el texto (título + cuerpo de una notif) es de actividad que hay que leer;
     *          false para cierre de turno, funcionamiento, etc.
     */
    fun esNotifActividad(title: String, text: String): Boolean {
        // Title and text are joined with a space so a word ending the title cannot run into the
        // first word of the text and form a false match.
        val t = (title + " " + text).lowercase()
        // Cierre de turno / funcionamiento = explícitamente NO actividad, aun si menciona las palabras
        // clave de abajo.
        if (t.contains("cierre") || t.contains("funcionamiento")) return false
        // Matching is by substring, so plural or compound forms such as "viajes" also count as
        // activity.
        return NOTIF_ACTIVIDAD.any { t.contains(it) }
    }

    /**
     * Cada evento del a11y confirma que el service sigue vivo recibiendo eventos.
     */
    fun onA11yEvent(ctx: Context) {
        val now = System.currentTimeMillis()
        val prefs = prefs(ctx)
        val previas = prefs.getInt(KEY_RIDERY_NOTIFS_SIN_A11Y, 0)
        val editor = prefs.edit().putLong(KEY_LAST_A11Y_MS, now)
        // El a11y está vivo otra vez → reset del contador de huérfanas y borrado de cualquier alerta.
        if (previas > 0) {
            editor.putInt(KEY_RIDERY_NOTIFS_SIN_A11Y, 0)
            cancelarNotif(ctx)
            Log.i(TAG, "A11y recuperado (venía con $previas notifs huérfanas)")
        }
        editor.apply()
    }

    /**
     * Llamado cuando llega una notif de Ridery.
     *
     * GATE: YummyGuard/RideryOcrMode activo (a11y pausado a propósito) → ignorar; no es daño.
     */
    fun onRideryNotif(ctx: Context) {
        // The guards return before the notification time is stored, so notifications seen while
        // they are active never count toward the heartbeat's recent-traffic window.
        if (YummyGuard.yummyLecturaActiva(ctx)) return
        if (RideryOcrMode.activo(ctx)) return // a11y apagado a propósito → no es daño
        val now = System.currentTimeMillis()
        val prefs = prefs(ctx)
        val lastA11y = prefs.getLong(KEY_LAST_A11Y_MS, 0L)
        val gap = now - lastA11y
        // Todavía no hubo ningún evento a11y: sólo registrar la notif, no contar.
        if (lastA11y == 0L) {
            // With no a11y event ever recorded there is no gap to measure; the notification time
            // is kept, but the heartbeat also skips until an event arrives.
            prefs.edit().putLong(KEY_LAST_RIDERY_NOTIF_MS, now).apply()
            return
        }
        // El a11y está vivo → no hay nada que alertar.
        if (gap < UMBRAL_GAP_MS) {
            prefs.edit().putLong(KEY_LAST_RIDERY_NOTIF_MS, now).apply()
            return
        }
        // a11y mudo: cada notif de actividad es una huérfana — acumular.
        val acumuladas = prefs.getInt(KEY_RIDERY_NOTIFS_SIN_A11Y, 0) + 1
        prefs.edit()
            .putLong(KEY_LAST_RIDERY_NOTIF_MS, now)
            .putInt(KEY_RIDERY_NOTIFS_SIN_A11Y, acumuladas)
            .apply()
        Log.w(TAG, "notif Ridery sin A11y: $acumuladas, gap=${gap/1000}s")
        DiagLog.log(ctx, "a11y-health", "oferta Ridery con A11y mudo (gap=${gap/1000}s) — huérfana $acumuladas/$MIN_NOTIFS_PARA_ALERTAR")
        // Estrategia: (a) PRIMERO intentar revivir solo; (b) si la palanca no existe, alertar al
        // chofer tras la gracia (si el a11y no revive antes).
        if (acumuladas >= MIN_NOTIFS_PARA_ALERTAR) {
            // A strong revive returns true and schedules no alert; the orphan count stays until an
            // a11y event or reset() clears it.
            if (!intentarReactivarA11y(ctx)) alertarTrasGracia(ctx)
        }
    }

    /**
     * Heartbeat. Detecta un a11y ZOMBI: hubo notif de Ridery reciente y el a11y lleva mudo más que
     * el umbral.
     */
    fun heartbeatCheck(ctx: Context) {
        // Pausa: a11y detenido a propósito → NO es zombi, no alertar ni sumar huérfanas.
        if (AppState.estaPausado(ctx)) return
        if (YummyGuard.yummyLecturaActiva(ctx)) return
        if (RideryOcrMode.activo(ctx)) return // a11y apagado a propósito → no alertar
        val now = System.currentTimeMillis()
        val prefs = prefs(ctx)
        val lastA11y = prefs.getLong(KEY_LAST_A11Y_MS, 0L)
        val lastRideryNotif = prefs.getLong(KEY_LAST_RIDERY_NOTIF_MS, 0L)
        // Both baselines are needed; a zero in either would make its age equal to the whole epoch
        // time.
        if (lastA11y == 0L || lastRideryNotif == 0L) return // sin baseline de eventos/notif → skip
        val notifAge = now - lastRideryNotif
        val a11yAge = now - lastA11y
        // Notif de actividad RECIENTE + a11y mudo más que el gap → a11y zombi.
        if (notifAge < VENTANA_NOTIF_RECIENTE_MS && a11yAge > UMBRAL_GAP_MS) {
            // Llevar el contador de huérfanas al menos al umbral, así estaCaido() lo refleja.
            val cuenta = maxOf(prefs.getInt(KEY_RIDERY_NOTIFS_SIN_A11Y, 0), MIN_NOTIFS_PARA_ALERTAR)
            prefs.edit().putInt(KEY_RIDERY_NOTIFS_SIN_A11Y, cuenta).apply()
            Log.w(TAG, "heartbeat: A11y zombi (mudo ${a11yAge/1000}s, notif hace ${notifAge/1000}s)")
            if (!intentarReactivarA11y(ctx)) alertarTrasGracia(ctx)
        }
    }

    /** Recuperación: si la palanca (WRITE_SECURE_SETTINGS) existe, reiniciar el a11y y devolver
     *  true. Si no, pedir una reactivación suave a la instancia viva (si hay) y devolver false. */
    private fun intentarReactivarA11y(ctx: Context): Boolean {
        if (A11yRevive.puedeToggle(ctx)) {
            // reiniciar may return without toggling (Yummy reading, or less than 30 s since the
            // last toggle). This still returns true, so no grace alert is scheduled.
            A11yRevive.reiniciar(ctx)
            Log.w(TAG, "auto-recuperación FUERTE disparada (toggle Secure Settings)")
            return true
        }
        // RECUPERACIÓN SUAVE (sin permiso de Settings): pedirle a la instancia viva que se reactive.
        val svc = ScreenAccessibilityService.instance
        if (svc == null) {
            Log.w(TAG, "intentarReactivar: no hay instancia del A11y (proceso o service muerto)")
            return false
        }
        // The call is posted to the main thread whatever thread is calling, and any exception is
        // logged so it cannot reach the main looper.
        Handler(Looper.getMainLooper()).post {
            try { svc.intentarReactivar() } catch (e: Exception) { Log.e(TAG, "intentarReactivar falló: ${e.message}") }
        }
        // The grace check will still drop the alert if the soft attempt brings events back within
        // 30 s.
        return false // sin Secure Settings no hubo revival FUERTE → se alerta igual
    }

    fun estaCaido(ctx: Context): Boolean {
        if (YummyGuard.yummyLecturaActiva(ctx)) return false
        if (RideryOcrMode.activo(ctx)) return false // a11y apagado adrede, no es daño
        return prefs(ctx).getInt(KEY_RIDERY_NOTIFS_SIN_A11Y, 0) >= MIN_NOTIFS_PARA_ALERTAR
    }

    /** Vuelve al estado “sano”: sin huérfanas, último evento a11y = ahora, sin alerta. */
    fun reset(ctx: Context) {
        prefs(ctx).edit()
            .putInt(KEY_RIDERY_NOTIFS_SIN_A11Y, 0)
            .putLong(KEY_LAST_A11Y_MS, System.currentTimeMillis())
            .apply()
        cancelarNotif(ctx)
        Log.i(TAG, "estado A11y reseteado (service (re)conectado)")
    }

    fun notifsHuerfanas(ctx: Context): Int = prefs(ctx).getInt(KEY_RIDERY_NOTIFS_SIN_A11Y, 0)

    /**
     * Agenda la alerta completa tras una gracia. Si en GRACIA_REVIVE_MS el a11y volvió a dar
     * eventos, no se alerta y se limpian las huérfanas; si sigue mudo, se avisa al chofer.
     */
    private fun alertarTrasGracia(ctx: Context) {
        // The application context is stored because this singleton outlives the caller's context.
        graciaCtx = ctx.applicationContext
        // Only one check is ever pending; each new call restarts the 30 s wait from zero.
        graciaHandler.removeCallbacks(graciaRunnable)
        graciaHandler.postDelayed(graciaRunnable, GRACIA_REVIVE_MS)
    }

    private val graciaHandler = Handler(Looper.getMainLooper())
    private var graciaCtx: Context? = null
    private val graciaRunnable = Runnable {
        graciaCtx?.let {
            // The gap is read again here, so an a11y event that arrived during the grace period
            // counts.
            val gap = System.currentTimeMillis() - prefs(it).getLong(KEY_LAST_A11Y_MS, 0L)
            if (gap < UMBRAL_GAP_MS) {
                Log.i(TAG, "gracia: A11y despertó (gap=${gap/1000}s) — sin alerta")
                DiagLog.log(it, "a11y-health", "gracia: A11y despertó (gap=${gap/1000}s) — sin alerta")
                // Only the counter is cleared; the last-event time stays as the a11y event wrote
                // it.
                prefs(it).edit().putInt(KEY_RIDERY_NOTIFS_SIN_A11Y, 0).apply()
                cancelarNotif(it)
            } else {
                Log.w(TAG, "gracia: A11y sigue mudo (gap=${gap/1000}s) — alertando")
                DiagLog.log(it, "a11y-health", "gracia: A11y sigue mudo (gap=${gap/1000}s) — ALERTA mostrada")
                mostrarAlertaSiCorresponde(it)
            }
        }
    }

    private fun mostrarAlertaSiCorresponde(ctx: Context) {
        val prefs = prefs(ctx)
        val now = System.currentTimeMillis()
        val lastWarn = prefs.getLong(KEY_LAST_WARN_NOTIF_MS, 0L)
        // Example: the last alert 10 min ago means this one is skipped. With no previous alert the
        // stored 0 always passes.
        if (now - lastWarn < THROTTLE_WARN_MS) {
            Log.d(TAG, "throttle: alerta omitida (última hace ${(now-lastWarn)/1000}s)")
            return
        }
        // The throttle time is stored before notify, so the next 15 min stay throttled even if no
        // notification manager is found.
        prefs.edit().putLong(KEY_LAST_WARN_NOTIF_MS, now).apply()
        BatteryGuard.invalidarBlindajeOem(ctx)

        ensureChannel(ctx)

        // Tap → abrir Ajustes > Accesibilidad.
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
            // A PendingIntent activity is started outside any existing task, so NEW_TASK is
            // required.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Mutability must be declared on recent Android versions. The request code 0 and
        // UPDATE_CURRENT reuse the same PendingIntent on every alert.
        val pi = PendingIntent.getActivity(
            ctx, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notif = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle("⚠️ Copiloto dejó de leer Ridery")
            .setContentText("Toca para reactivar (Ajustes → Accesibilidad)")
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    "Copiloto no está leyendo las pantallas de Ridery — no vas a ver el semáforo " +
                    "ni el panel. Pasa cuando Android suspende el servicio de Accesibilidad por batería. " +
                    "Toca para abrir Ajustes → Accesibilidad y volver a habilitar Copiloto (apaga y prende el interruptor)."
                )
            )
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ERROR)
            .setContentIntent(pi)
            .setFullScreenIntent(pi, true)
            .setVibrate(longArrayOf(0, 400, 200, 400))
            .setAutoCancel(true)
            .setOngoing(false)
            .build()

        ContextCompat.getSystemService(ctx, NotificationManager::class.java)
            ?.notify(NOTIF_ID, notif)
        Log.w(TAG, "alerta A11y caído mostrada")
    }

    private fun cancelarNotif(ctx: Context) {
        ContextCompat.getSystemService(ctx, NotificationManager::class.java)?.cancel(NOTIF_ID)
    }

    private fun ensureChannel(ctx: Context) {
        val nm = ContextCompat.getSystemService(ctx, NotificationManager::class.java) ?: return
        // Once the channel exists its importance cannot be changed from code, so editing the
        // values below does not affect installs that already have it.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val ch = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Alertas cuando Copiloto pierde la conexión con Ridery (Accesibilidad caída)"
            enableVibration(true)
        }
        nm.createNotificationChannel(ch)
    }

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
