package com.brarebex.copiloto

import android.Manifest
import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.elm327.CarroSimulado
import stubs.elm327.Elm327StandIn

/** Espera (hasta 15 s) a que el hilo del OBD produzca algo, corriendo el hilo principal. */
internal fun esperarObd(cond: () -> Boolean) {
    val fin = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < fin) { "el OBD no llegó: ${ObdScannerService.mensaje}" }
        Thread.sleep(50)
    }
}

/** Arranca el servicio con el intent que la app pidió (Robolectric solo lo registra). */
internal fun arrancarObdPedido(app: Application) =
    Robolectric.buildService(ObdScannerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

/** El OBD en segundo plano graba RPM y cierra el viaje si se cae la conexión. */
@RunWith(RobolectricTestRunner::class)
class ObdScannerServiceTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun viajeAbierto() = TripTracker.snapshot()["session_activa"] == true

    @Test fun grabaRpmYCierraElViajeAlDesconectarse() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val elm = Elm327StandIn.emparejar(app, CarroSimulado().apply { rpm = 2100 })
        ObdAutoConnect.setDireccion(app, Elm327StandIn.DIRECCION)
        ObdAutoConnect.setHabilitado(app, true)
        ObdAutoConnect.iniciarSiCorresponde(app)
        val servicio = arrancarObdPedido(app)
        TripTracker.onScreenCaptured(app, emptyList())
        TripTracker.onOfferDetected(JSONObject().put("price_driver_usd", 4.0))
        TripTracker.onScreenCaptured(app, listOf("Busca al cliente en Av. Principal"))
        assertTrue(viajeAbierto())

        esperarObd { RpmLogStore.readSessions(app).any { s -> s.samples.any { it.rpm == 2100 } } }
        assertTrue(ObdScannerService.estaLeyendoDeVerdad())

        elm.desconectar()
        esperarObd { !viajeAbierto() }
        assertTrue(ObdScannerService.estaEnProblema())
        assertTrue(CaptureStore.recientes(app, 20).any { (it.optString("motivo") + it.optString("cierre_motivo")) == "obd_desconectado" })
        servicio.destroy()
        assertEquals(ObdScannerService.Estado.APAGADO, ObdScannerService.estado)
    }

    @Test fun siNoConectaQuedaEnProblemaSinCerrarNada() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        Elm327StandIn.emparejar(app)
        // El socket ya cerrado hace fallar el connect (y el canal 1 de respaldo no existe aquí).
        app.getSystemService(android.bluetooth.BluetoothManager::class.java).adapter
            .getRemoteDevice(Elm327StandIn.DIRECCION).createRfcommSocketToServiceRecord(ObdElm.SPP_UUID).close()
        ObdScannerService.start(app, Elm327StandIn.DIRECCION)
        val servicio = arrancarObdPedido(app)
        esperarObd { ObdScannerService.estaEnProblema() }
        assertTrue(ObdScannerService.mensaje.startsWith("No conecta"))
        assertTrue(CaptureStore.recientes(app, 20).none { it.optString("type") == "obd_desconectado" })
        servicio.destroy()
    }

    @Test fun autoconexionApagadaNoArrancaNada() {
        ObdAutoConnect.setDireccion(app, Elm327StandIn.DIRECCION)
        ObdAutoConnect.iniciarSiCorresponde(app)
        assertEquals(null, shadowOf(app).nextStartedService)
    }
}
