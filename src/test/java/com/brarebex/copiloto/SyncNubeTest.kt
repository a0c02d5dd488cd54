/*
 * Checks cloud sync for settings, today's totals and trip history through the Firebase API backed
 * by FirebaseStandIn, which is reset before and after each test. The single test follows one
 * account. TelemetryUploadWorker uploads the pending log events, a second device's totals are
 * written straight into Firestore and pulled with JornadaSync, and then a phone with an empty log
 * signs in through LoginActivity and receives the trip history. Opening MainActivity alone, by
 * contrast, must bring back only the settings and the other devices' totals.
 */
package com.brarebex.copiloto

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.Firebase
import com.google.firebase.FirebaseStandIn
import com.google.firebase.auth.auth
import com.google.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executor

/** Ajustes, totales de hoy e historial de viajes por la nube (stand-in de Firebase). */
@RunWith(RobolectricTestRunner::class)
class SyncNubeTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before fun limpiar() {
        FirebaseStandIn.reset()
        // JourneyTracker keeps its state between tests, so any open journey is closed before and
        // after each test.
        JourneyTracker.cerrarJornada(ctx, "limpieza", false)
    }

    @After fun deshacer() {
        JourneyTracker.cerrarJornada(ctx, "limpieza", false)
        Firebase.auth.signOut()
        FirebaseStandIn.reset()
    }

    @Test fun elWorkerSubeYOtroTelefonoLoBaja() = runBlocking {
        JourneyTracker.init(ctx)
        CaptureStore.clear(ctx)
        val uid = Firebase.auth.createUserWithEmailAndPassword("ana@correo.com", "secreta1").await().user!!.uid
        EconomicsStore.save(ctx, EconomicsStore.load(ctx).copy(metaHoraOverrideUsd = 9.5), saveRemote = false)
        JourneyTracker.onRideryConnected(ctx)
        JourneyTracker.onOfertaAceptada(12.0)
        CaptureStore.append(ctx, JSONObject().put("type", "trip_aceptado").put("bruto_usd", 12.0))

        // La subida pendiente corre en el worker de telemetría.
        val directo = Executor { it.run() }
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, directo, WorkManagerTaskExecutor(directo), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
        assertEquals(ListenableWorker.Result.success(), TelemetryUploadWorker(ctx, params).doWork())
        // Uploaded events land under copiloto_users/<uid>/jornadas/_historial/eventos.
        val eventos = Firebase.firestore.collection("copiloto_users").document(uid).collection("jornadas")
            .document("_historial").collection("eventos").get().await()
        assertEquals(listOf("trip_aceptado"), eventos.documents.map { it.getString("type") })

        // Otro teléfono de la misma cuenta sube sus totales de hoy.
        val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        Firebase.firestore.collection("copiloto_users").document(uid).collection("jornadas").document(hoy)
            .collection("dispositivos").document("tablet-2")
            .set(mapOf("device_nombre" to "Tablet", "ingreso_bruto_usd" to 20.0, "km_total" to 31.0, "num_aceptadas" to 3)).await()
        JornadaSync.pullOtros(ctx)
        val otros = JornadaSync.otrosHoy(ctx)
        assertEquals(20.0, otros.ingresoBrutoUsd, 1e-9)
        assertEquals(listOf("Tablet"), otros.dispositivos.map { it.nombre })

        // Un teléfono nuevo (log y ajustes vacíos) baja el historial al entrar a la cuenta…
        Firebase.auth.signOut()
        // Imitates a freshly installed phone by emptying the capture log and both sync preference
        // files. It is reused before opening Main.
        val nuevo = {
            CaptureStore.clear(ctx)
            listOf("copiloto_trip_sync", "copiloto_jornada_sync").forEach { ctx.getSharedPreferences(it, 0).edit().clear().commit() }
        }
        nuevo()
        // updatedAtMs = 1 makes these defaults older than any copy saved earlier, so a later pull
        // can replace them.
        EconomicsStore.save(ctx, EconomicsAjustes.defaults(), updatedAtMs = 1L, saveRemote = false)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edtEmail).setText("ana@correo.com")
        login.findViewById<EditText>(R.id.edtPassword).setText("secreta1")
        login.findViewById<View>(R.id.btnSubmit).performClick()
        // The account has no profile, so a finished login shows up as the alias dialog.
        esperar { ShadowDialog.getLatestDialog() != null }  // cuenta sin perfil: pide alias tras el login
        val viajes = { CaptureStore.recientes(ctx, 5).filter { it.optString("type") == "trip_aceptado" } }
        assertEquals(12.0, viajes().single().getDouble("bruto_usd"), 1e-9)

        // …y no al abrir Main, que solo trae los ajustes y los totales de los otros teléfonos.
        nuevo()
        // WorkManager.initialize throws if it already ran in this process, so a second call is
        // ignored.
        runCatching { WorkManager.initialize(ctx, Configuration.Builder().build()) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        esperar { JornadaSync.otrosHoy(ctx).dispositivos.isNotEmpty() }
        assertEquals(9.5, EconomicsStore.load(ctx).metaHoraUsd, 1e-9)
        // Main leaves the log empty: the history comes down only at login.
        assertTrue(viajes().isEmpty())
    }
}
