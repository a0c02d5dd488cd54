package com.brarebex.copiloto

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Service de captura de pantalla por MediaProjection: mantiene un espejo
 * (VirtualDisplay + ImageReader) y cachea el último frame, que se lee con
 * `capturarBitmap()` y `ultimoFrameMs()`.
 *
 * Ciclo de vida:
 *   - El foreground notification usa
 *     [ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION] en Android 10+.
 *   - SDK < 34: ante un onStop del sistema se recrea la proyección con el
 *     token guardado, con un tope de recreaciones por minuto.
 *   - onDestroy libera la proyección y el espejo.
 *
 * `getInstance()` se pone en `onStartCommand` y se borra al liberar.
 */
class ScreenCaptureService : Service() {

    private var projection: MediaProjection? = null

    private var virtualDisplay: VirtualDisplay? = null

    private var resultCode: Int = 0

    private var resultData: Intent? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Espejo INTERNO: el [ImageReader] sirve el `Surface` al VirtualDisplay;
     * su `OnImageAvailableListener` convierte cada frame a Bitmap en un
     * HandlerThread dedicado y lo cachea en [ultimoFrame].
     */
    private var imageReader: ImageReader? = null

    private var capturaHandler: Handler? = null

    private var capturaThread: HandlerThread? = null

    private var anchoPx = 0

    private var altoPx = 0

    private var densidad = 0

    private val frameLock = Any()

    private var ultimoFrame: Bitmap? = null

    @Volatile private var ultimoFrameMs: Long = 0L

    /**
     * En true cuando el service se detiene por su cuenta: el callback onStop
     * de la proyección la respeta y no la trata como pérdida.
     */
    @Volatile private var deteniendo = false

    /**
     * Refcount del espejo, protegido por su propio monitor [espejoLock].
     */
    private var espejoRefs = 0

    private val espejoLock = Any()

    /** Lectura de Yummy: mientras YummyGuard la pida, los frames pasan por el OCR. */
    private val lecturaScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var lecturaYummy: Job? = null

    /** Timestamps de las recreaciones recientes (disyuntor). */
    private val recreaciones = ArrayDeque<Long>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Missing extras give 0, which is not RESULT_OK, so the service stops without starting a
        // projection.
        val code = intent?.getIntExtra(EXTRA_CODE, 0) ?: 0
        val data: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra(EXTRA_DATA, Intent::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra(EXTRA_DATA)
        }
        if (code != Activity.RESULT_OK || data == null) {
            Log.w(TAG, "sin permiso de captura — deteniendo")
            stopSelf()
            return START_NOT_STICKY
        }
        resultCode = code
        resultData = data
        // This is reset here because a recreation from manejarOnStop reaches this same instance
        // with deteniendo still true. Otherwise the new projection's onStop would be ignored.
        deteniendo = false

        // This must come before iniciarProyeccion. Recent Android requires a running
        // mediaProjection foreground service before getMediaProjection.
        arrancarForeground()

        try {
            iniciarProyeccion(code, data)
            // This is published only after the projection was obtained. If anything below throws,
            // instance keeps its previous value and the service stops.
            instance = this
            marcarActiva(this)
            DeviceInfo.registrarSiCambio(applicationContext)
            // Espejo mientras la captura viva; se suelta en liberar().
            adquirirEspejoInterno()
            iniciarLecturaYummy()
            TtsHelper.init(applicationContext)
            Log.i(TAG, "sesión de captura + espejo activos (${anchoPx}x${altoPx})")
            // Si este arranque es una recreación, se registra el motivo.
            val vino = if (flags and START_FLAG_REDELIVERY != 0) "proceso_muerto"
                else intent?.getStringExtra(EXTRA_MOTIVO)
            if (vino != null) registrarRecreacion(applicationContext, vino)
        } catch (t: Exception) {
            Log.e(TAG, "no se pudo iniciar la proyección: ${t.message}", t)
            stopSelf()
            return START_NOT_STICKY
        }

        // The stored token is redelivered only below SDK 34, matching the recreation condition in
        // manejarOnStop.
        return if (Build.VERSION.SDK_INT >= 34) START_NOT_STICKY else START_REDELIVER_INTENT
    }

    /**
     * Startea el foreground con el tipo mediaProjection en Android 10+ (29).
     */
    private fun arrancarForeground() {
        val nm = getSystemService(NotificationManager::class.java)
        val canal = NotificationChannel(
            CHANNEL,
            "Lectura de Yummy",
            NotificationManager.IMPORTANCE_LOW,
        )
        canal.description = "Copiloto está leyendo la pantalla para el semáforo de Yummy"
        nm.createNotificationChannel(canal)

        val notif = Notification.Builder(this, CHANNEL)
            .setContentTitle("Copiloto leyendo Yummy")
            .setContentText("Toca para abrir Copiloto")
            .setSmallIcon(android.R.drawable.ic_menu_view)
            .setOngoing(true)
            .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIF_ID,
                notif,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
            )
        } else {
            startForeground(NOTIF_ID, notif)
        }
    }

    /**
     * Obtiene el MediaProjection desde el token y registra el
     * [MediaProjection.Callback.onStop], que maneja la pérdida solo si no fue
     * una detención propia.
     */
    private fun iniciarProyeccion(code: Int, data: Intent) {
        val mgr = getSystemService(MediaProjectionManager::class.java)
        // A new token while a session runs: the old projection and its mirror are released first.
        if (projection != null) liberar()
        projection = mgr.getMediaProjection(code, data)?.also { p ->
            p.registerCallback(object : MediaProjection.Callback() {
                override fun onStop() {
                    // Detención propia o ya manejada, o de una proyección ya reemplazada: no es pérdida.
                    if (deteniendo || projection !== p) return
                    // This is set before manejarOnStop, so the onStop that liberar() may cause
                    // through projection.stop() returns early and is not handled twice.
                    deteniendo = true
                    Log.i(TAG, "MediaProjection detenida por el sistema")
                    manejarOnStop()
                }
            }, mainHandler)
        }

        // Pre-carga resolución para el VirtualDisplay
        val dm = resources.displayMetrics
        anchoPx = dm.widthPixels
        altoPx = dm.heightPixels
        densidad = dm.densityDpi
    }

    /**
     * Apaga el espejo INTERNO: suelta VirtualDisplay, ImageReader, hilo de
     * captura y el frame cacheado.
     */
    private fun apagarEspejo() {
        // This returns early so repeated calls are harmless once everything is released.
        if (virtualDisplay == null && imageReader == null) return
        runCatching { virtualDisplay?.release() }
        // The listener is detached before closing, so no further frame is handed to it during
        // teardown.
        runCatching { imageReader?.setOnImageAvailableListener(null, null) }
        runCatching { imageReader?.close() }
        runCatching { capturaThread?.quitSafely() }
        // This runs under frameLock, so capturarBitmap never copies a bitmap that is being
        // recycled.
        synchronized(frameLock) {
            runCatching { ultimoFrame?.recycle() }
            ultimoFrame = null
            ultimoFrameMs = 0L
        }
        capturaHandler = null
        capturaThread = null
        virtualDisplay = null
        imageReader = null
        Log.i(TAG, "espejo APAGADO")
    }

    /** Suma un consumidor del espejo; el primero lo enciende, o el de una proyección nueva. */
    private fun adquirirEspejoInterno() {
        synchronized(espejoLock) {
            if (++espejoRefs == 1 || virtualDisplay == null) {
                // A failure is swallowed while the count stays raised.
                runCatching { crearEspejo() }
            }
        }
    }

    /** Resta un consumidor del espejo; al llegar a cero lo apaga. */
    private fun liberarEspejoInterno() {
        synchronized(espejoLock) {
            // This guards against unmatched releases driving the count below zero.
            if (espejoRefs > 0) espejoRefs--
            if (espejoRefs == 0) {
                runCatching { apagarEspejo() }
            }
        }
    }

    /**
     * Enciende el espejo: ImageReader que recibe el frame RAW del
     * VirtualDisplay y lo convierte a Bitmap en un hilo propio.
     */
    private fun crearEspejo() {
        if (virtualDisplay != null) return
        // With no projection the mirror stays off, but the refcount was already incremented by the
        // caller.
        val proj = projection ?: return

        // Frame completo, sin recorte.
        imageReader = ImageReader.newInstance(
            anchoPx, altoPx,
            PixelFormat.RGBA_8888, 3,
        )

        val thread = HandlerThread("copiloto-captura").apply { start() }
        capturaThread = thread
        capturaHandler = Handler(thread.looper)

        val reader = imageReader!!
        reader.setOnImageAvailableListener({ r ->
            // acquireLatestImage: tomá el último y descartá el resto
            val image = runCatching { r.acquireLatestImage() }.getOrNull() ?: return@setOnImageAvailableListener
            try {
                val bmp = imageToBitmap(image)
                if (bmp != null) {
                    synchronized(frameLock) {
                        // Recycling the cached frame is fine for readers, because capturarBitmap
                        // only hands out copies.
                        ultimoFrame?.recycle()
                        ultimoFrame = bmp
                        ultimoFrameMs = System.currentTimeMillis()
                    }
                }
            } catch (t: Exception) {
                Log.w(TAG, "listener de captura falló: ${t.message}")
            } finally {
                // The image must be closed every time. Once maxImages images are held open, the
                // reader stops delivering frames.
                runCatching { image.close() }
            }
        }, capturaHandler)

        // The virtual display is created last, so frames start flowing only after the listener and
        // thread exist.
        virtualDisplay = proj.createVirtualDisplay(
            "copiloto-captura",
            anchoPx, altoPx, densidad,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            reader.surface, null, null,
        )
        Log.i(TAG, "espejo ENCENDIDO (${anchoPx}x${altoPx})")
    }

    /** Convierte un Image (formato RGBA_8888) a Bitmap ARGB_8888. Null si falla. */
    private fun imageToBitmap(image: Image): Bitmap? = try {
        val plane = image.planes[0]
        val buffer = plane.buffer
        // rowStride puede traer padding por alineación de fila
        val pixelStride = plane.pixelStride
        val rowStride = plane.rowStride
        // rowStride can exceed pixelStride * anchoPx because of row padding. With anchoPx=1080,
        // pixelStride=4 and rowStride=4352, rowPadding=32 and bmpWidth=1080+8=1088.
        val rowPadding = rowStride - pixelStride * anchoPx
        val bmpWidth = anchoPx + if (pixelStride > 0) rowPadding / pixelStride else 0
        val bmp = Bitmap.createBitmap(bmpWidth, altoPx, Bitmap.Config.ARGB_8888)
        // The bitmap is as wide as a padded row, so each buffer row lands on one bitmap row. With
        // exactly anchoPx columns the rows would shift.
        bmp.copyPixelsFromBuffer(buffer)
        // Recorta al ancho real si hubo padding
        if (bmpWidth != anchoPx) {
            val recortado = Bitmap.createBitmap(bmp, 0, 0, anchoPx, altoPx)
            bmp.recycle()
            recortado
        } else {
            bmp
        }
    } catch (t: Exception) {
        Log.w(TAG, "imageToBitmap falló: ${t.message}")
        null
    }

    private fun iniciarLecturaYummy() {
        lecturaYummy?.cancel()
        lecturaYummy = lecturaScope.launch {
            while (instance === this@ScreenCaptureService) {
                delay(YUMMY_PASO_MS)
                if (!YummyGuard.yummyLecturaActiva(applicationContext)) continue
                val bmp = capturarBitmap() ?: continue
                val lineas = try { YummyOcr.lineas(bmp, YUMMY_ESCALA_OCR) } finally { bmp.recycle() }
                if (lineas.isNotEmpty()) leerYummy(applicationContext, lineas)
            }
        }
    }

    /**
     * Devuelve una **COPIA** del frame más reciente, o null si aún no llegó
     * ningún frame.
     */
    fun capturarBitmap(): Bitmap? = synchronized(frameLock) {
        // The copy is taken under the lock. The caller owns the result and may recycle it.
        ultimoFrame?.copy(Bitmap.Config.ARGB_8888, false)
    }

    /** Timestamp del último frame cacheado. */
    fun ultimoFrameMs(): Long = ultimoFrameMs

    private fun liberar() {
        // Suelta el espejo ANTES de matar la proyección. Solo se resta la referencia propia: los
        // consumidores de fuera la conservan y la sueltan ellos tras una recreación.
        synchronized(espejoLock) {
            if (espejoRefs > 0) espejoRefs--
            runCatching { apagarEspejo() }
        }
        runCatching { projection?.stop() }
        projection = null
        // This is cleared only if it still points to this service, so a newer instance is not
        // unpublished.
        if (instance === this) instance = null
        limpiarMarca(applicationContext)
    }

    /**
     * Stop del SISTEMA (MediaProjection.Callback.onStop). SDK < 34 con token
     * guardado → recrea la proyección si hay presupuesto. Si no, libera y
     * detiene el service.
     */
    private fun manejarOnStop() {
        registrarFinCaptura(applicationContext, "onstop_sistema")
        val data = resultData
        if (Build.VERSION.SDK_INT < 34 && data != null && dentroDePresupuesto()) {
            Log.i(TAG, "onStop del sistema → recreando la proyección con el token guardado (SDK<34)")
            // liberar() runs first so the old projection and mirror are gone before the restart
            // intent creates new ones.
            liberar()
            runCatching {
                // The motive makes onStartCommand record this start as a recreation.
                start(applicationContext, resultCode, data, "onstop_sistema")
            }.onFailure {
                Log.w(TAG, "recreación tras onStop falló: ${it.message}")
                runCatching { stopSelf() }
            }
        } else {
            liberar()
            stopSelf()
        }
    }

    /**
     * Disyuntor: máx 3 recreaciones en 60s.
     */
    private fun dentroDePresupuesto(): Boolean {
        val ahora = System.currentTimeMillis()
        // The comparison is strict, so an entry exactly 60s old still counts against the budget.
        while (recreaciones.isNotEmpty() && ahora - recreaciones.first() > 60_000L) {
            recreaciones.removeFirst()
        }
        recreaciones.addLast(ahora)
        // The current attempt is added before the check, so it counts even when refused. With
        // calls at 0s, 10s, 20s and 30s, the fourth returns false. At 70s the 10s entry is still
        // kept, so it is refused too.
        return recreaciones.size <= 3
    }

    override fun onDestroy() {
        // This is set before liberar() so the onStop caused by projection.stop() is treated as our
        // own stop, not a loss.
        deteniendo = true
        lecturaScope.cancel()
        liberar()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "Copiloto/Captura"
        private const val CHANNEL = "copiloto_captura_yummy"
        private const val NOTIF_ID = 7711
        private const val EXTRA_CODE = "result_code"
        private const val EXTRA_DATA = "result_data"

        /** Extra opcional con el motivo de una recreación. */
        private const val EXTRA_MOTIVO = "motivo_recreacion"

        /**
         * Marca persistente de captura activa y su inicio. Si el proceso muere
         * sin liberar, la marca queda huérfana y se detecta después.
         */
        private const val PREFS_DIAG = "copiloto_captura_diag"
        private const val KEY_ACTIVA = "marca_activa"
        private const val KEY_INICIO = "inicio_ms"

        @Volatile private var instance: ScreenCaptureService? = null

        fun getInstance(): ScreenCaptureService? = instance

        fun estaActiva(): Boolean = getInstance() != null

        private const val YUMMY_PASO_MS = 2_000L
        private const val YUMMY_ESCALA_OCR = 0.7f

        /** Líneas de un frame de Yummy: cualquier estado salvo OTRO es actividad de Yummy. */
        fun leerYummy(ctx: Context, lineas: List<String>): YummyTripState {
            val estado = YummyTripStateDetector.detect(lineas)
            if (estado != YummyTripState.OTRO) JourneyTracker.onYummyActivo(ctx)
            return estado
        }

        /** Suma un consumidor del espejo de la instancia viva. */
        fun adquirirEspejo() { getInstance()?.adquirirEspejoInterno() }

        private fun limpiarMarca(ctx: Context) {
            ctx.getSharedPreferences(PREFS_DIAG, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_ACTIVA, false).apply()
        }

        /** Resta un consumidor del espejo de la instancia viva. */
        fun liberarEspejo() { getInstance()?.liberarEspejoInterno() }

        private fun prefsDiag(ctx: Context): SharedPreferences =
            ctx.getSharedPreferences(PREFS_DIAG, Context.MODE_PRIVATE)

        private fun marcarActiva(ctx: Context) {
            prefsDiag(ctx).edit().putBoolean(KEY_ACTIVA, true)
                .putLong(KEY_INICIO, System.currentTimeMillis()).apply()
        }

        private fun registrarFinCaptura(ctx: Context, motivo: String) {
            val inicio = prefsDiag(ctx).getLong(KEY_INICIO, 0L)
            // This is -1 when no start time was ever recorded.
            val vivioMs = if (inicio > 0L) System.currentTimeMillis() - inicio else -1L
            // Evento de diagnóstico: motivo del fin y cuánto vivió la captura.
            val j = JSONObject()
            j.put("ts_ms", System.currentTimeMillis())
            j.put("package", "com.yummyrides")
            j.put("type", "yummy_captura_stop")
            j.put("motivo", motivo)
            j.put("vivio_ms", vivioMs)
            runCatching { CaptureStore.append(ctx, j) }
        }

        /**
         * Si quedó la marca de captura activa pero no hay instancia viva, la
         * captura murió sin liberar: se registra y se limpia la marca.
         */
        fun detectarPerdidaSucia(ctx: Context) {
            val activa = prefsDiag(ctx).getBoolean(KEY_ACTIVA, false)
            // The marker says active but this process has no instance, so the earlier capture
            // ended without liberar().
            if (activa && getInstance() == null) {
                registrarFinCaptura(ctx, "proceso_muerto")
                limpiarMarca(ctx)
            }
        }

        /** Arranca el service con el token de captura. */
        fun start(
            ctx: Context,
            resultCode: Int,
            data: Intent,
            motivoRecreacion: String? = null,
        ) {
            val intent = Intent(ctx, ScreenCaptureService::class.java)
                .putExtra(EXTRA_CODE, resultCode)
                .putExtra(EXTRA_DATA, data)
            if (motivoRecreacion != null) {
                intent.putExtra(EXTRA_MOTIVO, motivoRecreacion)
            }
            // A service started this way must call startForeground promptly. onStartCommand does
            // so for valid intents and stops itself otherwise.
            ctx.startForegroundService(intent)
        }

        private fun registrarRecreacion(ctx: Context, motivo: String) {
            val j = JSONObject()
            j.put("ts_ms", System.currentTimeMillis())
            j.put("type", "captura_recreada")
            j.put("motivo", motivo)
            j.put("android_sdk", Build.VERSION.SDK_INT)
            runCatching { CaptureStore.append(ctx, j) }
            Log.i(TAG, "captura RECREADA sola (motivo=$motivo, sdk=${Build.VERSION.SDK_INT})")
        }

        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, ScreenCaptureService::class.java))
        }
    }
}
