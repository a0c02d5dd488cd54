package com.brarebex.copiloto

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

/**
 * Exención de optimización de batería y confirmación de protección por fabricante.
 * Prefs en `copiloto_battery`.
 */
object BatteryGuard {

    private const val TAG = "Copiloto/Battery"
    private const val PREFS = "copiloto_battery"
    private const val KEY_YA_PEDIDO = "ya_pedido"
    // ── Protección por fabricante (persistente) ──
    // El KEY_YA_PEDIDO de arriba es soft: se marca al mostrar el diálogo y después no se vuelve
    // a mostrar. Este otro guarda una confirmación explícita del usuario.
    private const val KEY_BLINDAJE_OEM = "blindaje_oem_confirmado"

    /** ¿La app ya está exenta de optimización de batería? */
    fun estaExento(ctx: Context): Boolean {
        // If PowerManager is unavailable, the app is treated as not exempt, so the exemption
        // request stays possible.
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isIgnoringBatteryOptimizations(ctx.packageName)
    }

    /**
     * Fabricantes con ahorro de batería agresivo (coincidencia parcial con el fabricante del equipo).
     */
    fun esFabricanteAgresivo(): Boolean {
        val fab = Build.MANUFACTURER.lowercase()
        // This is a substring match on the lowercased manufacturer, so "Xiaomi" or any name
        // containing "poco" counts as aggressive.
        return listOf("samsung", "xiaomi", "redmi", "poco", "oppo", "vivo", "realme", "huawei", "honor", "oneplus", "meizu")
            .any { fab.contains(it) }
    }

    fun blindajeOemConfirmado(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_BLINDAJE_OEM, false)

    fun marcarBlindajeOemConfirmado(ctx: Context) {
        // apply() writes asynchronously, so a read right after sees the new value in memory even
        // before the disk write ends.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_BLINDAJE_OEM, true).apply()
    }

    fun invalidarBlindajeOem(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_BLINDAJE_OEM, false).apply()
    }

    /** ¿Hace falta la confirmación? = fabricante agresivo Y blindaje no confirmado. */
    fun necesitaBlindajeOem(ctx: Context): Boolean = esFabricanteAgresivo() && !blindajeOemConfirmado(ctx)

    /** Abre la ficha de "Información de la app". */
    fun abrirDetallesApp(ctx: Context) {
        try {
            // NEW_TASK lets this start from a non-Activity context. A device without this settings
            // screen only logs the failure.
            ctx.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${ctx.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            Log.e(TAG, "no se pudo abrir detalles de la app: ${e.message}")
        }
    }

    /**
     * Abre el diálogo del sistema "Ignorar optimización de batería" para esta app.
     * Si falla, cae a la pantalla general de ahorro de batería.
     */
    fun pedirExencion(ctx: Context) {
        // Already exempt means no dialog. Otherwise it asks directly for this package, and on
        // failure it opens the general list where the user picks the app.
        if (estaExento(ctx)) return
        val intent = Intent(
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Uri.parse("package:${ctx.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ctx.startActivity(intent)
        } catch (e: Exception) {
            Log.w(TAG, "diálogo directo falló (${e.message}) — abro ajustes generales")
            try {
                ctx.startActivity(
                    Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e2: Exception) {
                Log.e(TAG, "no se pudo abrir ajustes de batería: ${e2.message}")
            }
        }
    }

    /** ¿Toca mostrar el diálogo? — solo si no exento y nunca se pidió antes. */
    fun debeMostrarDialogo(ctx: Context): Boolean {
        // Being exempt hides the dialog even if it was never shown. Nothing in this object clears
        // KEY_YA_PEDIDO, so once it is marked the dialog stays hidden.
        if (estaExento(ctx)) return false
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return !prefs.getBoolean(KEY_YA_PEDIDO, false)
    }

    /** Marca que el diálogo ya se mostró (no insistir más). */
    fun marcarDialogoMostrado(ctx: Context) {
        // This is separate from KEY_BLINDAJE_OEM: it records only that the dialog was shown, not
        // that the user granted anything.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_YA_PEDIDO, true).apply()
    }
}
