package com.brarebex.copiloto

import android.content.Context
import android.os.Build
import org.json.JSONObject

/** Deja en el log de captura los datos del teléfono cuando cambian (modelo, Android, versión). */
object DeviceInfo {
    private const val PREFS = "copiloto_device"
    private const val KEY_HUELLA = "device_info_huella"

    fun registrarSiCambio(ctx: Context) {
        val info = JSONObject().apply {
            put("type", "device_info")
            put("device_id", DeviceId.id(ctx))
            put("fabricante", Build.MANUFACTURER)
            put("modelo", Build.MODEL)
            put("sdk", Build.VERSION.SDK_INT)
            put("app_version", BuildConfig.VERSION_NAME)
        }
        val huella = info.toString()
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (p.getString(KEY_HUELLA, null) == huella) return
        p.edit().putString(KEY_HUELLA, huella).apply()
        CaptureStore.append(ctx, info)
    }
}
