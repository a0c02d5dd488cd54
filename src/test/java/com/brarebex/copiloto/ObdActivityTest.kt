package com.brarebex.copiloto

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.elm327.CarroSimulado
import stubs.elm327.Elm327StandIn

/** La pantalla OBD conecta con el adaptador emparejado y muestra lecturas y códigos. */
@RunWith(RobolectricTestRunner::class)
class ObdActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test fun conectaMuestraLecturasYCodigos() {
        val carro = CarroSimulado().apply { rpm = 1500; refrigeranteC = 112; almacenados = listOf("P0133", "C0301") }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        Elm327StandIn.emparejar(app, carro)
        val a = Robolectric.buildActivity(ObdActivity::class.java).setup().get()
        fun texto(id: Int) = a.findViewById<TextView>(id).text.toString()

        val lista = a.findViewById<LinearLayout>(R.id.list_obd_devices)
        val fila = lista.getChildAt(0) as TextView
        assertTrue(fila.text.contains("OBDII"))
        fila.performClick()
        assertEquals(Elm327StandIn.DIRECCION, ObdAutoConnect.direccion(app))
        val servicio = arrancarObdPedido(app)

        esperarObd { texto(R.id.health_score_razones).contains("Refrigerante alto: 112 °C") }
        assertTrue(texto(R.id.sec_motor).contains("RPM: 1500 rpm"))
        assertTrue(texto(R.id.txt_obd_status), texto(R.id.txt_obd_status).contains("ELM327 v1.5 · AUTO, ISO 9141-2"))
        assertTrue(texto(R.id.sec_dtcs).contains("Almacenados: P0133 (motor), C0301 (chasis)"))
        assertTrue(texto(R.id.sec_dtcs).contains("Freeze-frame: "))
        assertTrue(texto(R.id.sec_vehiculo).contains("VIN: ${carro.vin}"))
        // Dos códigos (−30) y el refrigerante a 112 °C (−15).
        assertEquals("55/100", texto(R.id.health_score_number))
        servicio.destroy()
    }

    /** En CAN el conteo de códigos va tras la cabecera y las respuestas largas llegan en tramas numeradas. */
    @Test fun carroCanDaVinYCodigosSinCorrerse() {
        val carro = CarroSimulado(can = true).apply { almacenados = listOf("P0133", "C0301") }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        Elm327StandIn.emparejar(app, carro)
        val elm = ObdElm(app.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice(Elm327StandIn.DIRECCION))
        elm.connect()
        elm.initialize()
        assertEquals(carro.vin, elm.readVin())
        assertEquals(carro.calibracion, elm.readCalibrationId())
        assertEquals(listOf("P0133", "C0301"), elm.readDtcs())
        elm.close()
    }
}
