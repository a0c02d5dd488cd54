package com.brarebex.copiloto

import android.content.Context
import android.util.Log

/**
 * Autoconexión OBD: si está habilitada y hay un adaptador elegido, arranca
 * [ObdScannerService] (al encender el teléfono y desde la pantalla OBD).
 */
object ObdAutoConnect {

    private const val TAG = "Copiloto/ObdAuto"
    private const val PREFS = "copiloto_obd"
    private const val KEY_HABILITADO = "auto_conectar"
    private const val KEY_DIRECCION = "direccion_adaptador"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun habilitado(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_HABILITADO, false)

    fun setHabilitado(ctx: Context, on: Boolean) = prefs(ctx).edit().putBoolean(KEY_HABILITADO, on).apply()

    /** MAC del adaptador elegido en la pantalla OBD, o null si nunca se eligió. */
    fun direccion(ctx: Context): String? = prefs(ctx).getString(KEY_DIRECCION, null)

    fun setDireccion(ctx: Context, direccion: String) = prefs(ctx).edit().putString(KEY_DIRECCION, direccion).apply()

    fun iniciarSiCorresponde(ctx: Context) {
        if (!habilitado(ctx)) return
        val dir = direccion(ctx)
        if (dir == null) {
            Log.i(TAG, "autoconexión habilitada pero sin adaptador elegido")
            return
        }
        ObdScannerService.start(ctx, dir)
    }
}
