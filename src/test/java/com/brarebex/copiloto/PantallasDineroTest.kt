package com.brarebex.copiloto

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PantallasDineroTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    /** Hoy a la 01:00 local, para que los viajes del log caigan siempre en "hoy". */
    private val base = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 1); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Before fun log() {
        CaptureStore.clear(ctx)
        linea("""{"type":"trip_aceptado","ts_ms":$base,"bruto_usd":6.0,"neto_usd":4.5,"combustible_usd":1.0,"pickup_km":2.0,"trip_km":8.0,"pickup_min":5,"trip_min":20}""")
        linea("""{"type":"trip_report","ts_ms":${base + 60_000},"cierre_motivo":"destino","ingreso_contado":true,"pickup_km_real":2.5,"trip_km_real":9.0,"pickup_min_real":6,"trip_min_real":25,"usd_por_km_real":0.5,"usd_por_hora_real":12.0}""")
        linea("""{"type":"trip_aceptado","ts_ms":${base + 120_000},"bruto_usd":3.0,"neto_usd":2.0,"trip_km":4.0}""")
        linea("""{"type":"trip_report","ts_ms":${base + 180_000},"cierre_motivo":"destino","ingreso_contado":true,"trip_km_real":4.2,"usd_por_km_real":0.7}""")
        linea("""{"type":"trip_aceptado","ts_ms":${base + 240_000},"bruto_usd":0.0,"provisional":true}""")
    }

    private fun linea(s: String) = CaptureStore.appendMerged(ctx, s)

    private fun vistas(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { vistas(v.getChildAt(it)) } else emptyList()

    private fun textos(v: View) = vistas(v).filterIsInstance<TextView>().map { it.text.toString() }

    private fun boton(v: View, texto: String) =
        vistas(v).filterIsInstance<Button>().first { it.text == texto }

    /** El campo de la fila cuya etiqueta es [etiqueta]. */
    private fun campo(v: View, etiqueta: String) = vistas(v).filterIsInstance<LinearLayout>()
        .first { (it.getChildAt(0) as? TextView)?.text == etiqueta }.getChildAt(1) as EditText

    @Test fun miNegocioGuardaLoQueUsaElSemaforo() {
        val oferta = CherryPickerInput(precioUsd = 8.0, pickupKm = 2.0, pickupMin = 5, tripKm = 10.0, tripMin = 20, paymentMethod = "efectivo")
        val antes = CherryPickerEngine.calcular(oferta, EconomicsStore.load(ctx))
        val act = Robolectric.buildActivity(MiNegocioActivity::class.java).setup().get()
        val b = act.findViewById<View>(R.id.container)
        campo(b, "Gasolina ($ por litro)").setText("1,5")
        campo(b, "Cambio aceite + filtro").setText("4000")
        act.findViewById<Button>(R.id.btnGuardar).performClick()

        val a = EconomicsStore.load(ctx)
        assertEquals(1.5, a.precioGasolinaUsdLitro, 1e-9)
        assertEquals(4000, a.serviciosMant.first().cadaKm)
        val despues = CherryPickerEngine.calcular(oferta, a)
        assertEquals(12.0 * 1.5 / a.kmPorLitro, despues.combustibleUsd, 1e-9)
        assertTrue(despues.combustibleUsd > antes.combustibleUsd)
        assertTrue(textos(b).contains("Meta por hora: ${Filas.money(a.metaHoraUsd)}"))

        // Restaurar pone los de fábrica del tipo elegido (sin guardar).
        act.findViewById<android.widget.Spinner>(R.id.spinnerVehiculo).setSelection(VehicleType.MOTO.ordinal)
        act.findViewById<Button>(R.id.btnRestaurar).performClick()
        assertEquals("30", campo(b, "Rendimiento (km por litro)").text.toString())
        assertEquals(1.5, EconomicsStore.load(ctx).precioGasolinaUsdLitro, 1e-9)

        act.findViewById<Button>(R.id.btnApartados).performClick()
        assertEquals(ApartadosActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
    }

    @Test fun apartadosMuestraLoQueCalcula() {
        EconomicsStore.save(ctx, EconomicsAjustes.defaults().copy(kmActualVehiculo = 12_500), saveRemote = false)
        val act = Robolectric.buildActivity(ApartadosActivity::class.java).setup().get()
        // Sedán de fábrica, 4000 km/mes en 24 días: 12000 / (4000 × 8 × 12) + servicios = 0,0849306 $/km → 339,72 / 24.
        assertEquals("$14,16 / día", act.findViewById<TextView>(R.id.txtTotalDia).text.toString())
        assertTrue(textos(act.findViewById(R.id.containerApartados)).any { it.startsWith("Deberías llevar apartado") })
    }

    @Test fun cuentasDelDiaCancelaYPoneMontoAlProvisional() {
        val act = Robolectric.buildActivity(CuentasDiaActivity::class.java).setup().get()
        val lista = act.findViewById<View>(R.id.listaViajes)
        val total = act.findViewById<TextView>(R.id.txtTotalNeto)
        assertEquals("$6,50", total.text.toString())
        assertEquals("Neto de 3 viajes", act.findViewById<TextView>(R.id.txtNetoLabel).text.toString())

        // Las tarjetas van de la más nueva a la más vieja: la última es la de $6,00.
        val primera = (lista as ViewGroup).getChildAt(2)
        boton(primera, "Marcar cancelado").performClick()
        assertTrue(TripCorrections.estaCancelado(ctx, base + 60_000))
        assertTrue(TripLedger.viajes(ctx).first().cancelado)
        assertEquals("$2,00", total.text.toString())
        assertTrue(act.findViewById<TextView>(R.id.txtDesglose).text.endsWith("1 cancelado"))

        boton(lista, "Restaurar").performClick()
        assertEquals("$6,50", total.text.toString())

        vistas(lista).filterIsInstance<EditText>().single().setText("7.25")
        boton(lista, "Guardar").performClick()
        assertEquals(7.25, ProvisionalStore.montoDe(ctx, base + 240_000)!!, 1e-9)
        assertEquals("$13,75", total.text.toString())

        boton(lista, "Borrar").performClick()
        assertEquals(2, TripLedger.viajes(ctx).size)
        assertEquals("$6,50", total.text.toString())
    }

    @Test fun misViajesMuestraTramosYPromedios() {
        val act = Robolectric.buildActivity(TripHistoryActivity::class.java).setup().get()
        val lista = act.findViewById<ViewGroup>(R.id.listaViajes)
        assertEquals(3, lista.childCount)
        assertEquals(listOf("Recogida: 2.0→2.5 km  ·  5→6 min", "Viaje: 8.0→9.0 km  ·  20→25 min"), textos(lista.getChildAt(2)).drop(1))
        val prom = act.findViewById<TextView>(R.id.txtPromedios).text.toString()
        assertTrue(prom, prom.startsWith("3 viajes · $3,00 por viaje\n$0,60 por km real (2 con reporte)\n$12,00 por hora real (1"))
        assertEquals(View.GONE, act.findViewById<View>(R.id.txtVacio).visibility)
    }

    @Test fun capturasListaEventosYPantallas() {
        CaptureStore.append(ctx, JSONObject().put("type", "oferta_leida").put("precio", 5.5))
        ScreenshotStore.guardarBitmap(ctx, Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888), "com.ridery.conductores", base)
        val act = Robolectric.buildActivity(CapturasActivity::class.java).setup().get()
        val t = textos(act.findViewById(R.id.listaCapturas))
        assertTrue(t.any { it.startsWith("oferta_leida") })
        assertTrue(t.contains("precio: 5.50"))
        assertTrue(t.any { it.endsWith("com.ridery.conductores_$base.png") })
        assertEquals(View.GONE, act.findViewById<View>(R.id.txtVacio).visibility)

        CaptureStore.clear(ctx)
        ScreenshotStore.lista(ctx).forEach { it.delete() }
        val vacia = Robolectric.buildActivity(CapturasActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, vacia.findViewById<View>(R.id.txtVacio).visibility)
    }
}
