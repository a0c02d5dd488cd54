package com.brarebex.copiloto

import android.content.Context

/** GPS de la jornada: encendido mientras hay un periodo abierto; cada fix va a JourneyTracker.onLocation. */
object JourneyServiceController {

    private const val TAG = "Copiloto/GpsJornada"
    private val gps = GpsUpdates(TAG, intervaloMs = 5_000L, distanciaM = 10f) { ctx, loc -> JourneyTracker.onLocation(ctx, loc) }

    fun start(ctx: Context) = gps.start(ctx)
    fun stop(ctx: Context) = gps.stop(ctx)
}
