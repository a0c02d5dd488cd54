package com.brarebex.copiloto

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import org.json.JSONObject

/**
 * Lector de notificaciones: guarda en el log de capturas las de los paquetes elegidos
 * (CaptureStore.paquetes) y pasa las de Ridery al monitor del a11y, al modo Ridery OCR
 * y a la jornada.
 */
class NotificationCaptureService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        // Restaurar la jornada guardada antes de que una notificación la toque.
        JourneyTracker.init(applicationContext)
        Log.i(TAG, "lector de notificaciones conectado")
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        val n = sbn ?: return
        val app = applicationContext
        val pkg = n.packageName ?: return
        if (pkg !in CaptureStore.paquetes(app)) return
        val extras = n.notification?.extras ?: return
        val titulo = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        val texto = (extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            ?: extras.getCharSequence(Notification.EXTRA_TEXT))?.toString().orEmpty()
        runCatching {
            CaptureStore.append(app, JSONObject().apply {
                put("type", "notificacion")
                put("ts_ms", n.postTime)
                put("package", pkg)
                put("titulo", titulo)
                put("texto", texto)
            })
        }
        if (pkg != PKG_RIDERY || !AppsLeidas.ridery(app) || AppState.estaPausado(app)) return
        if (A11yHealthMonitor.esNotifActividad(titulo, texto)) A11yHealthMonitor.onRideryNotif(app)
        when {
            RideryCaptureController.esNotifDeOferta(titulo, texto) -> RideryCaptureController.onPosibleOferta(app)
            RideryCaptureController.esNotifEnLinea(titulo, texto) -> JourneyTracker.onRideryConnected(app)
        }
    }

    companion object {
        private const val TAG = "Copiloto/Notif"
        private const val PKG_RIDERY = "com.ridery.conductores"
    }
}
