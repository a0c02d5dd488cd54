package com.brarebex.copiloto

import android.content.Context
import android.view.View
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.FirebaseStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before fun limpiar() = FirebaseStandIn.reset()

    @Test fun eleccionDeAppsLlegaAlAjusteDeMain() {
        val act = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val continuar = act.findViewById<View>(R.id.btnOnbContinuar)
        continuar.performClick()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.paso1).visibility)
        act.findViewById<SwitchMaterial>(R.id.chkRidery).performClick()
        act.findViewById<SwitchMaterial>(R.id.chkYummy).performClick()
        continuar.performClick()
        assertFalse(OnboardingActivity.hecho(ctx))
        continuar.performClick()

        assertTrue(OnboardingActivity.hecho(ctx))
        assertTrue(act.isFinishing)
        val siguiente = shadowOf(act).nextStartedActivity
        assertEquals(MainActivity::class.java.name, siguiente.component?.className)
        // Robolectric no arranca los providers del manifiesto; Main programa la telemetría.
        runCatching { WorkManager.initialize(ctx, Configuration.Builder().build()) }
        val main = Robolectric.buildActivity(MainActivity::class.java, siguiente).setup().get()
        assertFalse(main.findViewById<SwitchMaterial>(R.id.swRidery).isChecked)
        assertTrue(main.findViewById<SwitchMaterial>(R.id.swYummy).isChecked)
    }
}
