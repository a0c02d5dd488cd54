// The README start: runs Copiloto as Android would, with Robolectric as the host. It opens the
// manifest's launcher activity, then each screen the app opens, printing the screen's name and
// saving a PNG of it under <build dir>/start/. The host's part only: the driver's taps and typing,
// the permissions a driver grants, starting the services the app asks for, and the stand-ins
// (Firebase in memory, the ride app Ridery showing start/pantallas-ridery.txt, a paired ELM327).
package com.brarebex.copiloto

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.elm327.CarroSimulado
import stubs.elm327.Elm327StandIn
import stubs.rideapp.RideApp
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * Runs the whole app as one Robolectric test. It walks every screen in the order a driver would
 * see them and plays the Ridery screens from the text file while the car moves. The 400×800 dp
 * hdpi qualifier fixes the size of every saved PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app's own classes read the host's clock, so the drive between screens takes its minutes.
@Config(qualifiers = "w400dp-h800dp-hdpi", instrumentedPackages = ["com.brarebex.copiloto"])
class AppStart {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The folder is build.dir/start, or target/start when the property is unset, and it is created
     * up front.
     */
    private val dir = File(System.getProperty("build.dir") ?: "target", "start").apply { mkdirs() }
    /**
     * Counts the saved images so their file names sort in the order they were taken.
     */
    private var n = 0
    /**
     * Keeps every started service so they can all receive onDestroy at the end.
     */
    private val servicios = mutableListOf<Service>()

    @Test
    fun arrancar() {
        // The phone's clock: today.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()))
        // Android creates the manifest's content providers when the app's process starts.
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        // A manifest without providers gives null, hence orEmpty.
        for (p in app.packageManager.getPackageInfo(app.packageName, flags).providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(p.name) as Class<ContentProvider>).create(p)
        }
        // What the driver grants in Android's settings: drawing over apps, notification access,
        // the accessibility service, location, notifications and Bluetooth.
        ShadowSettings.setCanDrawOverlays(true)
        // Writing the components into secure settings is how the system records that notification
        // access and the accessibility service are enabled.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationCaptureService::class.java).flattenToString())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, ScreenAccessibilityService::class.java).flattenToString())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT)
        // The paired car reports 1800 rpm and one stored code, which the OBD screen reads later.
        Elm327StandIn.emparejar(app, CarroSimulado().apply { rpm = 1800; almacenados = listOf("P0133") })

        // The launcher, as the home screen starts it.
        val lanzador = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher activity starts the next screen itself, so siguiente() picks up login from
        // the queue of started activities.
        abrir(lanzador)
        val login = abrir(siguiente())

        // Registration tab: alias, WhatsApp, email, password.
        login.findViewById<TabLayout>(R.id.tabsAuth).getTabAt(1)!!.select()
        escribir(login, R.id.edtAlias, "Carlos")
        escribir(login, R.id.edtWhatsapp, "04141234567")
        escribir(login, R.id.edtEmail, "carlos@example.com")
        escribir(login, R.id.edtPassword, "secreto123")
        foto(login, "Login-registro")
        login.findViewById<View>(R.id.btnSubmit).performClick()
        val espera = abrir(siguiente())
        // The account is not approved yet, so the waiting screen offers local use, and that click
        // opens Main.
        espera.findViewById<View>(R.id.btnUsarLocal).performClick()
        var main = abrir(siguiente())

        // First run: onboarding, three steps.
        val onb = abrir(siguiente())
        // Two clicks move through the first two steps and save each one. The third click ends
        // onboarding, and Main opens again.
        repeat(2) { onb.findViewById<View>(R.id.btnOnbContinuar).performClick(); foto(onb, "Onboarding") }
        onb.findViewById<View>(R.id.btnOnbContinuar).performClick()
        main = abrir(siguiente())
        // Starts the services Main and onboarding asked for, so they are running before the Ridery
        // screens arrive.
        arrancarServicios()

        // The ride app shows its screens; the car moves between them.
        val ride = RideApp(app)
        ride.a11y
        // The phone's voice engine finishes loading Spanish.
        ShadowTextToSpeech.addLanguageAvailability(Locale("es", "VE"))
        // Calling onInit with SUCCESS on the last created engine marks the app's voice as ready
        // before any offer is spoken.
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
        var lat = 10.4806
        // For each screen, an offer waits up to 5 s for speech, then prints it and saves the
        // overlays. Afterwards three one-minute steps each add 0.003° of latitude, about 0.33 km
        // at 111 km per degree, so roughly 1 km is driven between screens.
        for (pantalla in RideApp.leerPantallas(File("start/pantallas-ridery.txt").readText())) {
            ride.mostrar(RideApp.RIDERY, pantalla)
            if (OfferParser.isOffer(pantalla)) {
                esperar(5000) { ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText } != null }
                println("voz: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
                superpuestas("Semaforo")
            }
            esperar()
            repeat(3) {
                ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
                lat += 0.003
                gps(lat, -66.9036)
            }
        }
        superpuestas("Jornada")

        // The driver opens the app again from the launcher: still not approved, so local use.
        abrir(lanzador)
        // The account is still not approved, so the waiting screen appears again and local use
        // leads back to Main.
        abrir(siguiente()).findViewById<View>(R.id.btnUsarLocal).performClick()
        main = abrir(siguiente())
        // Each section of Main, then each screen its buttons open.
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        for (item in listOf("Inicio", "Cuentas", "Carro", "Ajustes")) {
            // Each menu item is found by its title, and setting selectedItemId switches the
            // section as a tap would.
            nav.selectedItemId = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == item }.itemId
            esperar()
            foto(main, "Main-$item")
        }
        for (boton in listOf(R.id.btnCuentasDia, R.id.btnMisViajes, R.id.btnCapturas, R.id.btnQueLeeLaVoz, R.id.btnMiNegocio)) {
            main.findViewById<View>(boton).performClick()
            val pantalla = abrir(siguiente())
            // Mi negocio needs one more click to reach Apartados.
            if (boton == R.id.btnMiNegocio) {
                pantalla.findViewById<View>(R.id.btnApartados).performClick()
                abrir(siguiente())
            }
        }
        main.findViewById<View>(R.id.btnObdScanner).performClick()
        val obd = abrir(siguiente())
        // The first row is the paired car. Connecting asks for a service, which is started next,
        // and then the test waits up to 3 s until the motor section shows rpm.
        obd.findViewById<ViewGroup>(R.id.list_obd_devices).getChildAt(0).performClick()
        arrancarServicios()
        esperar(3000) { obd.findViewById<TextView>(R.id.sec_motor).text.contains("rpm") }
        foto(obd, "ObdActivity-conectado")
        obd.findViewById<View>(R.id.btn_rpm_grafica).performClick()
        abrir(siguiente())
        servicios.forEach { it.onDestroy() }
    }

    /** Starts an activity as Android does for this intent and saves its screen. */
    private fun abrir(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val a = Robolectric.buildActivity(cls, intent).setup().get()
        esperar()
        foto(a, cls.simpleName)
        return a
    }

    /** The next activity the app asked Android to start. */
    private fun siguiente(): Intent {
        // Polls for up to 5 s. nextStartedActivity removes the intent from the shadow's queue, so
        // each intent is returned once, and a timeout fails with the message below.
        var i: Intent? = null
        esperar(5000) { shadowOf(app).nextStartedActivity?.also { i = it } != null }
        return checkNotNull(i) { "la app no abrió otra pantalla" }
    }

    /** Starts the services the app asked for (what Android does after startService). */
    private fun arrancarServicios() {
        // Drains the queue of requested services. ScreenCaptureService is skipped, and each of the
        // others is created and then gets onStartCommand with flags 0 and startId 1.
        while (true) {
            val i = shadowOf(app).nextStartedService ?: break
            if (i.component?.className == ScreenCaptureService::class.java.name) continue // needs MediaProjection
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(i.component!!.className) as Class<Service>
            servicios += Robolectric.buildService(cls, i).create().startCommand(0, 1).get()
            println("servicio: ${cls.simpleName}")
        }
    }

    private fun gps(lat: Double, lon: Double) {
        val lm = app.getSystemService(LocationManager::class.java)
        // The GPS provider is enabled before every fix, so the app's location listeners receive
        // it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; accuracy = 8f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    private fun escribir(a: Activity, id: Int, texto: String) = a.findViewById<EditText>(id).setText(texto)

    /**
     * Idles the main looper every 20 ms of real time until hasta() is true or ms run out. The
     * condition is checked after each idle, so at least one idle happens. The default condition is
     * never true, so a plain call always waits the full 300 ms.
     */
    private fun esperar(ms: Long = 300, hasta: () -> Boolean = { false }) {
        val fin = System.nanoTime() + ms * 1_000_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (hasta()) return
            Thread.sleep(20)
        } while (System.nanoTime() < fin)
    }

    /** The overlay windows (semáforo card, day card, bubbles) the app shows over other apps. */
    private fun superpuestas(nombre: String) {
        // Only TYPE_APPLICATION_OVERLAY windows are saved. They are laid out at most one screen
        // wide, with unlimited height so they wrap their content, on a dark background.
        val wm = app.getSystemService(WindowManager::class.java)
        for (v in Shadow.extract<ShadowWindowManagerImpl>(wm).views) {
            if ((v.layoutParams as? WindowManager.LayoutParams)?.type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) continue
            val ancho = app.resources.displayMetrics.widthPixels
            v.measure(View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            guardar("Overlay-$nombre", v, Color.DKGRAY)
        }
    }

    /** Saves the screen; a scrolling screen is saved whole, as far as it scrolls. */
    private fun foto(a: Activity, nombre: String) {
        val raiz = a.window.decorView
        // Lays out what changed since the last frame, as the next frame would.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(raiz.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(raiz.height, View.MeasureSpec.EXACTLY))
        raiz.layout(0, 0, raiz.width, raiz.height)
        guardar(nombre, raiz, Color.WHITE)
        // Only the first visible scroll view, depth first, is considered. Its child is saved whole
        // only when it is taller than the scroll view.
        val scroll = buscarScroll(raiz) ?: return
        val contenido = scroll.getChildAt(0)
        if (contenido.height > scroll.height) guardar("$nombre-completa", contenido, Color.WHITE)
    }

    /**
     * The search is depth first and returns the first ScrollView or NestedScrollView that is
     * shown.
     */
    private fun buscarScroll(v: View): ViewGroup? = when {
        (v is ScrollView || v is NestedScrollView) && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { buscarScroll(v.getChildAt(it)) }
        else -> null
    }

    private fun guardar(nombre: String, v: View, fondo: Int) {
        // A view not laid out yet has no size. It is skipped without using a number.
        if (v.width <= 0 || v.height <= 0) return
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        Canvas(bmp).apply { drawColor(fondo); v.draw(this) }
        // Names look like 03-MainActivity.png. The number is zero padded to two digits and grows
        // to three after 99.
        val f = File(dir, "%02d-%s.png".format(++n, nombre))
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("pantalla: $nombre → ${f.path}")
    }
}
