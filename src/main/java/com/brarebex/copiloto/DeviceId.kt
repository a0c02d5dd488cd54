package com.brarebex.copiloto

import android.content.Context
import android.os.Build
import java.util.UUID

/** Identidad de este teléfono para la sync: un id aleatorio fijo y un nombre legible. */
object DeviceId {
    private const val PREFS = "copiloto_device"
    private const val KEY_ID = "device_id"
    private const val KEY_NOMBRE = "telefono_nombre"

    @Synchronized
    fun id(ctx: Context): String {
        val p = prefs(ctx)
        p.getString(KEY_ID, null)?.let { return it }
        val nuevo = UUID.randomUUID().toString()
        p.edit().putString(KEY_ID, nuevo).commit()
        return nuevo
    }

    /** El nombre puesto por el conductor, o fabricante + modelo. */
    fun telefonoNombre(ctx: Context): String =
        prefs(ctx).getString(KEY_NOMBRE, null)?.takeIf { it.isNotBlank() }
            ?: "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    fun setTelefonoNombre(ctx: Context, nombre: String) {
        prefs(ctx).edit().putString(KEY_NOMBRE, nombre.trim()).apply()
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
