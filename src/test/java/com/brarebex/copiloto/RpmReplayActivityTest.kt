/*
 * Exercises RpmReplayActivity against samples written through RpmLogStore. grabar() writes two
 * bursts of readings, the activity is built and set up by Robolectric, and the assertions read
 * back the session spinner, the stats text, the stored threshold and the chart. The first test
 * checks how sessions are split, that a truncated log line is tolerated and that the threshold is
 * clamped. The second test drives playback on the main looper's virtual clock.
 */
package com.brarebex.copiloto

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** La pantalla RPM lee las sesiones grabadas, guarda el umbral y reproduce. */
@RunWith(RobolectricTestRunner::class)
class RpmReplayActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * The first session is five samples one second apart: 900, 1000, 1100, 1200 and 1300 rpm. The
     * second starts at t + 60 000 ms, which is 56 s after the last sample at t + 4000, far over
     * the 15 s gap, so it has three samples at 2000 rpm.
     */
    private fun grabar() {
        val t = 1_700_000_000_000L
        for (i in 0 until 5) RpmLogStore.record(app, t + i * 1000L, 900.0 + i * 100)
        // Más de 15 s sin muestras: otra sesión.
        for (i in 0 until 3) RpmLogStore.record(app, t + 60_000L + i * 1000L, 2000.0)
    }

    @Test fun sesionesDelLogYUmbralGuardado() {
        grabar()
        // Una línea cortada (proceso muerto a media escritura) no esconde las demás.
        java.io.File(app.filesDir, "rpm_log.jsonl").appendText("{\"t\":17000\n")
        val a = Robolectric.buildActivity(RpmReplayActivity::class.java).setup().get()
        val spinner = a.findViewById<Spinner>(R.id.spinner_sesion)
        // Both sessions are listed despite the broken line. Position 0 holds the three-sample
        // session, so the newest session comes first and is the one whose stats show máx 2000.
        assertEquals(2, spinner.count)
        assertTrue(spinner.getItemAtPosition(0).toString().endsWith("3 muestras"))
        assertTrue(a.findViewById<TextView>(R.id.txt_stats).text.contains("máx 2000 rpm"))

        // El umbral se guarda dentro de 100–5000.
        a.findViewById<EditText>(R.id.edit_threshold).setText("9000")
        a.findViewById<Button>(R.id.btn_apply_threshold).performClick()
        // 9000 is above the 5000 ceiling, so the store keeps 5000. The field text and the chart's
        // umbral are both rewritten to the clamped value.
        assertEquals(5000, RpmLogStore.thresholdRpm(app))
        assertEquals("5000", a.findViewById<EditText>(R.id.edit_threshold).text.toString())
        assertEquals(5000, a.findViewById<RpmChartView>(R.id.rpm_chart).umbral)
    }

    @Test fun reproduccionAvanzaAlRitmoElegidoYSeDetieneAlFinal() {
        grabar()
        val a = Robolectric.buildActivity(RpmReplayActivity::class.java).setup().get()
        // Position 1 is the older five-sample session, given the order checked in the other test.
        // Idling lets the spinner's selection callback load it before the chart is read.
        a.findViewById<Spinner>(R.id.spinner_sesion).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        val chart = a.findViewById<RpmChartView>(R.id.rpm_chart)
        val play = a.findViewById<Button>(R.id.btn_play)
        // One click on the speed button selects the 2x rate the timing below depends on.
        a.findViewById<Button>(R.id.btn_speed).performClick()
        play.performClick()
        // A 2x, 1 s de pantalla son 2 s de la sesión.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050))
        // 1050 ms at 2x covers 2.1 s of session time at one sample per second, so the cursor sits
        // on index 2 and the seek bar follows it.
        assertEquals(2, chart.cursor)
        assertEquals(2, a.findViewById<SeekBar>(R.id.seek_replay).progress)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Five more seconds would pass the end, so the cursor stops on the last index (4 of 0..4)
        // and the button label goes back to Reproducir.
        assertEquals(4, chart.cursor)
        assertEquals("Reproducir", play.text.toString())
    }
}
