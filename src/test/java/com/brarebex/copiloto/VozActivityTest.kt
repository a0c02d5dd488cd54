/*
 * Opens VozActivity and turns off the precio piece. The test-voice button must then leave that
 * piece out of the text it would speak, which is shown as a toast, and the budget text must
 * change. The restore button must turn the piece back on both in TtsHelper and on its switch.
 */
package com.brarebex.copiloto

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VozActivityTest {

    // Robolectric's TextToSpeech never reports ready, so Probar voz shows what it would say.
    @Test fun piezaApagadaNoSeDiceYRestaurarLaDevuelve() {
        val act = Robolectric.buildActivity(VozActivity::class.java).setup().get()
        val presupuesto = act.findViewById<TextView>(R.id.txtPresupuesto)
        val antes = presupuesto.text.toString()
        val precio = act.findViewById<LinearLayout>(R.id.containerPiezas).findViewWithTag<SwitchMaterial>("precio")
        // The precio piece starts switched on.
        assertTrue(precio.isChecked)

        precio.performClick()
        act.findViewById<View>(R.id.btnProbarVoz).performClick()
        val dicho = ShadowToast.getTextOfLatestToast()
        // The rest of the message, with la hora, is still spoken, but the precio phrase with paga
        // is gone.
        assertTrue(dicho, dicho.contains("la hora"))
        assertFalse(dicho, dicho.contains("paga"))
        assertNotEquals(antes, presupuesto.text.toString())

        act.findViewById<View>(R.id.btnRestaurarVoz).performClick()
        assertTrue(TtsHelper.piezaActiva(act, "precio"))
        // The switch is looked up again by its tag inside the container and must be checked.
        assertTrue(act.findViewById<LinearLayout>(R.id.containerPiezas).findViewWithTag<SwitchMaterial>("precio").isChecked)
    }
}
