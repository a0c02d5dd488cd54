// STAND-IN, not the real apps: the ride apps Ridery (com.ridery.conductores) and Yummy
// (com.yummyrides), for the tests and the README start. It posts given notifications to Copiloto's
// notification listener (a StatusBarNotification around a real Notification, as Android hands it
// over) and shows given screen texts to Copiloto's accessibility service (the window as a tree of
// AccessibilityNodeInfo, one text per node, then an AccessibilityEvent of the app's package). Yummy is read from screen capture + OCR, which
// can't run here, so a Yummy screen goes in as the lines OCR reads from a frame.
// Screens can come from a text file: one screen per block, blocks split by blank lines, one text
// per line, lines starting with '#' ignored.
package stubs.rideapp

import android.app.Notification
import android.content.Context
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.brarebex.copiloto.NotificationCaptureService
import com.brarebex.copiloto.ScreenAccessibilityService
import com.brarebex.copiloto.ScreenCaptureService
import com.brarebex.copiloto.YummyTripState
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityNodeInfo
import org.robolectric.shadows.ShadowAccessibilityService

class RideApp(private val ctx: Context) {

    /** Copiloto's notification listener, created and connected as the system would. */
    val listener: NotificationCaptureService by lazy {
        Robolectric.setupService(NotificationCaptureService::class.java).also { it.onListenerConnected() }
    }

    /** Copiloto's accessibility service, created and connected as the system would. */
    val a11y: ScreenAccessibilityService by lazy {
        Robolectric.setupService(ScreenAccessibilityService::class.java).also { it.onServiceConnected() }
    }

    private var siguienteId = 1

    /** The app posts a notification; the listener gets it. */
    fun notificar(pkg: String, titulo: String, texto: String) {
        val n = Notification.Builder(ctx, "ride_app")
            .setSmallIcon(android.R.drawable.sym_def_app_icon)
            .setContentTitle(titulo)
            .setContentText(texto)
            .build()
        val ahora = System.currentTimeMillis()
        // Process.myUid() makes the notification come from the test process's uid whatever pkg is,
        // where Android gives the posting app's own uid.
        @Suppress("DEPRECATION")
        val sbn = StatusBarNotification(pkg, pkg, siguienteId++, null, Process.myUid(), Process.myPid(), 0,
            n, Process.myUserHandle(), ahora)
        listener.onNotificationPosted(sbn)
    }

    /** The app shows a screen with these texts (top to bottom); the accessibility service gets the event. */
    @Suppress("DEPRECATION")
    fun mostrar(pkg: String, textos: List<String>) {
        val raiz = AccessibilityNodeInfo.obtain().apply { packageName = pkg; className = "android.widget.FrameLayout" }
        for (t in textos) {
            val nodo = AccessibilityNodeInfo.obtain().apply { packageName = pkg; className = "android.widget.TextView"; text = t }
            Shadow.extract<ShadowAccessibilityNodeInfo>(raiz).addChild(nodo)
        }
        Shadow.extract<ShadowAccessibilityService>(a11y).setRootInActiveWindow(raiz)
        // Only a content-change event is sent, with no source node, while a real app opening a
        // screen also sends TYPE_WINDOW_STATE_CHANGED.
        val ev = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        ev.packageName = pkg
        a11y.onAccessibilityEvent(ev)
    }

    /** Yummy shows a screen: its lines as OCR reads them from a capture frame. */
    fun mostrarYummy(lineas: List<String>): YummyTripState = ScreenCaptureService.leerYummy(ctx, lineas)

    companion object {
        const val RIDERY = "com.ridery.conductores"

        fun leerPantallas(texto: String): List<List<String>> =
            texto.lines().map { it.trim() }.filterNot { it.startsWith("#") }
                .joinToString("\n").split(Regex("\n\\s*\n"))
                .map { b -> b.lines().map { it.trim() }.filter { it.isNotEmpty() } }
                .filter { it.isNotEmpty() }
    }
}
