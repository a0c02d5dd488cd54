package com.brarebex.copiloto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Recibe la alarma de medianoche (cierra la jornada y reprograma)
 * y el arranque del teléfono (vuelve a programar la alarma, levanta la
 * guardia si no está pausada e intenta la autoconexión OBD).
 */
class JourneyMidnightReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        when (intent.action) {
            JourneyMidnightScheduler.ACTION_MIDNIGHT -> {
                // The alarm fires only once, so it must be rescheduled here or no later midnight
                // will close the jornada.
                JourneyTracker.cerrarJornada(app, "medianoche", false)
                JourneyMidnightScheduler.programar(app)
                Log.i("Copiloto/Midnight", "medianoche — jornada cerrada y alarma reprogramada")
            }
            // A single boot can deliver more than one of these actions. programar reuses the same
            // PendingIntent, so repeats don't stack alarms.
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_LOCKED_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON" -> {
                JourneyTracker.init(app)
                JourneyMidnightScheduler.programar(app)     // la alarma no sobrevive al reboot
                // La guardia tampoco sobrevive al reboot: si no está pausada,
                // la levantamos sola.
                if (!AppState.estaPausado(app)) GuardianController.start(app)
                ObdAutoConnect.iniciarSiCorresponde(app)
                Log.i("Copiloto/Midnight", "boot — alarma de jornada reprogramada + guardian + auto-OBD")
            }
        }
    }
}
