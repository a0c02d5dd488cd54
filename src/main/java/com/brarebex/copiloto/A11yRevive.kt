package com.brarebex.copiloto

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * Auto-recuperación del AccessibilityService SIN TOCAR AJUSTES.
 *
 * Si la app tiene el permiso ESPECIAL `android.permission.WRITE_SECURE_SETTINGS`, la app se
 * RE-HABILITA sola:
 *
 *   Settings.Secure "enabled_accessibility_services" → quitar nuestro componente → (800ms) → re-poner
 *
 * Eso fuerza al framework a soltar el binding actual y crear uno nuevo.
 *
 * Sin el permiso, `puedeToggle` → false y el monitor cae al camino de alerta al chofer.
 */
object A11yRevive {
    private const val TAG = "Copiloto/A11yRevive"
    // Breve pausa entre quitar y volver a poner para que el framework procese el unbind.
    private const val GAP_MS = 800L
    // Tope anti-bucle: no admitir toggles más seguidos que esto.
    private const val MIN_INTERVALO_MS = 30_000L

    /**
     * The toggle time is kept only in memory; a new process starts at 0 and may toggle right away.
     */
    @Volatile private var lastToggleMs = 0L

    /** true si la app tiene el permiso especial y por lo tanto puede re-habilitarse sola. */
    fun puedeToggle(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, "android.permission.WRITE_SECURE_SETTINGS") ==
            PackageManager.PERMISSION_GRANTED

    /** Fuerza un rebind del AccessibilityService quitándolo y volviéndolo a poner en Secure Settings.
     *  No-op (sin fallar) si no hay WRITE_SECURE_SETTINGS o si ya se reinició hace < 30s. */
    fun reiniciar(ctx: Context) {
        // Mientras se lee Yummy el a11y no se reactiva.
        if (YummyGuard.yummyLecturaActiva(ctx)) {
            Log.w(TAG, "reiniciar abortado: leyendo Yummy (no se reactiva el a11y)")
            return
        }
        if (!puedeToggle(ctx)) return
        val now = System.currentTimeMillis()
        // Example: one toggle at t, then a call at t+20 s is ignored; toggling is allowed again
        // from t+30 s.
        if (now - lastToggleMs < MIN_INTERVALO_MS) return
        // The time is stamped before trying, so a failed toggle also waits out the 30 s.
        lastToggleMs = now

        val app = ctx.applicationContext
        val res = app.contentResolver
        // The "package/class" form matches the entries stored in the setting.
        val mine = ComponentName(app, ScreenAccessibilityService::class.java).flattenToString()

        try {
            // Leer la lista actual (":" separada) y quitar nuestro componente.
            val current = Settings.Secure.getString(res, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: ""
            // Blank entries and every copy of our component are dropped. Example: "a/.X:ours:"
            // becomes ["a/.X"].
            val others = current.split(":").filter { it.isNotBlank() && !it.equals(mine, ignoreCase = true) }
            // 1) quitar → el framework hace unbind del a11y
            Settings.Secure.putString(res, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, others.joinToString(":"))
            Log.w(TAG, "A11y removido de Secure Settings — re-bind en ${GAP_MS}ms")
            // 2) re-poner a los pocos ms → bind nuevo
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    // This writes back the list captured at removal time, so changes other apps
                    // make within the 800 ms are overwritten.
                    Settings.Secure.putString(res, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                        (others + mine).joinToString(":"))
                    // Turns the global accessibility switch on after re-adding our component.
                    Settings.Secure.putInt(res, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
                    Log.w(TAG, "A11y re-agregado a Secure Settings — re-bind disparado")
                } catch (e: Exception) {
                    Log.e(TAG, "re-add falló: ${e.message}")
                }
            }, GAP_MS)
        } catch (e: SecurityException) {
            Log.e(TAG, "sin WRITE_SECURE_SETTINGS efectivo: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "toggle A11y falló: ${e.message}")
        }
    }
}
