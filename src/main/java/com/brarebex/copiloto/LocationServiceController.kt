package com.brarebex.copiloto

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat

/** GPS del viaje en curso: mientras TripTracker tiene sesión, cada fix va a TripTracker.onLocation. */
object LocationServiceController {

    private const val TAG = "Copiloto/GpsViaje"
    private val gps = GpsUpdates(TAG, intervaloMs = 2_000L, distanciaM = 5f) { _, loc -> TripTracker.onLocation(loc) }

    fun start(ctx: Context) = gps.start(ctx)
    fun stop(ctx: Context) = gps.stop(ctx)
}

/** Suscripción a las actualizaciones del proveedor GPS en el hilo principal; una a la vez. */
internal class GpsUpdates(
    private val tag: String,
    private val intervaloMs: Long,
    private val distanciaM: Float,
    private val alFix: (Context, Location) -> Unit,
) {
    @Volatile private var listener: LocationListener? = null

    @Synchronized fun start(ctx: Context) {
        val app = ctx.applicationContext
        if (listener != null) return
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            Log.w(tag, "sin permiso de ubicación: GPS no arrancado")
            return
        }
        val lm = app.getSystemService(LocationManager::class.java) ?: return
        val l = LocationListener { loc -> runCatching { alFix(app, loc) }.onFailure { Log.w(tag, "fix falló: ${it.message}") } }
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervaloMs, distanciaM, l, Looper.getMainLooper())
            listener = l
            Log.i(tag, "GPS encendido")
        } catch (e: Exception) {
            Log.w(tag, "no se pudo encender el GPS: ${e.message}")
        }
    }

    @Synchronized fun stop(ctx: Context) {
        val l = listener ?: return
        listener = null
        ctx.applicationContext.getSystemService(LocationManager::class.java)?.removeUpdates(l)
        Log.i(tag, "GPS apagado")
    }
}
