/*
 * Runs the telemetry upload as background work. schedule registers one unique periodic request
 * under WORK_NAME. Each run calls doWork, which delegates to TelemetryUploader.uploadPending and
 * maps the outcome to a WorkManager Result.
 */
package com.brarebex.copiloto

import android.content.Context
import android.util.Log

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

/**
 * Sube periódicamente la telemetría pendiente mediante [TelemetryUploader].
 * Programado por WorkManager cada 60 min con red conectada y batería no baja.
 */
class TelemetryUploadWorker(
    ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    /**
     * Any exception becomes retry, so WorkManager re-runs the upload with backoff instead of
     * waiting for the next period. A normal return ends this run as success.
     */
    override suspend fun doWork(): Result = try {
        TelemetryUploader.uploadPending(applicationContext)
        Result.success()
    } catch (e: Exception) {
        Log.e(TAG, "upload falló: ${e.message}", e)
        Result.retry()
    }

    companion object {
        private const val WORK_NAME = "copiloto_telemetry_upload"
        private const val TAG = "Copiloto/Telemetry"

        /**
         * This can be called repeatedly without adding duplicates. With the UPDATE policy an
         * already-enqueued request of the same name keeps its identity and takes the new spec.
         */
        fun schedule(ctx: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

            val request = PeriodicWorkRequest.Builder(
                TelemetryUploadWorker::class.java,
                60L,
                TimeUnit.MINUTES,
            )
                .setConstraints(constraints)
                .build()

            // The application context keeps WorkManager from holding onto the caller's activity.
            WorkManager.getInstance(ctx.applicationContext)
                .enqueueUniquePeriodicWork(
                    WORK_NAME,
                    ExistingPeriodicWorkPolicy.UPDATE,
                    request,
                )
        }
    }
}
