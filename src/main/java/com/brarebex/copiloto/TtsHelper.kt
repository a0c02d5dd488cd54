package com.brarebex.copiloto

import android.content.Context
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Voz del semáforo: Android TextToSpeech en español. Dice las piezas de la oferta que
 * el conductor dejó encendidas en la pantalla Voz (prefs copiloto_voz).
 */
object TtsHelper {
    private const val TAG = "Copiloto/Tts"
    private const val PREFS = "copiloto_voz"

    /** Una pieza que la voz puede decir; `segundos` = lo que tarda más o menos en decirse. */
    data class Pieza(val key: String, val label: String, val defaultOn: Boolean, val segundos: Double)

    val PIEZAS = listOf(
        Pieza("nivel", "Nivel del semáforo", true, 0.8),
        Pieza("precio", "Precio de la oferta", true, 1.5),
        Pieza("neto", "Neto (tras gasolina y desgaste)", false, 1.5),
        Pieza("usd_hora", "Dólares por hora", true, 1.5),
        Pieza("usd_km", "Dólares por km", false, 1.5),
        Pieza("pickup", "Parte de km en vacío hasta el cliente", true, 1.5),
        Pieza("pago", "Forma de pago", false, 1.0),
        Pieza("minimo", "Precio mínimo para verde", false, 2.0),
    )

    @Volatile private var tts: TextToSpeech? = null
    @Volatile private var listo = false

    /** Arranca el motor una sola vez; queda listo cuando el español carga. */
    @Synchronized
    fun init(ctx: Context) {
        if (tts != null) return
        tts = TextToSpeech(ctx.applicationContext) { status ->
            val motor = tts
            if (status != TextToSpeech.SUCCESS || motor == null) {
                // Se suelta el motor fallido para que el próximo init lo intente de nuevo.
                Log.w(TAG, "TTS no disponible (status=$status)")
                tts = null
                return@TextToSpeech
            }
            val r = motor.setLanguage(Locale("es", "VE"))
            // Sin voz de Venezuela, cualquier español instalado sirve.
            val ok = if (r >= TextToSpeech.LANG_AVAILABLE) true
                else motor.setLanguage(Locale("es")) >= TextToSpeech.LANG_AVAILABLE
            listo = ok
            Log.i(TAG, if (ok) "TTS listo en español" else "TTS sin español instalado")
        }
    }

    fun estaListo(): Boolean = listo

    fun piezaActiva(ctx: Context, key: String): Boolean =
        prefs(ctx).getBoolean(key, PIEZAS.firstOrNull { it.key == key }?.defaultOn ?: false)

    fun setPieza(ctx: Context, key: String, on: Boolean) {
        prefs(ctx).edit().putBoolean(key, on).apply()
    }

    /** Vuelve a las piezas de fábrica. */
    fun restaurar(ctx: Context) {
        prefs(ctx).edit().clear().apply()
    }

    /** Lo que se dice de una oferta, con las piezas encendidas. */
    fun texto(ctx: Context, r: CherryPickerResult): String {
        val partes = ArrayList<String>()
        for (p in PIEZAS) {
            if (!piezaActiva(ctx, p.key)) continue
            when (p.key) {
                "nivel" -> partes += r.nivel.labelEs
                "precio" -> partes += "paga ${dinero(r.ingresoUsd)}"
                "neto" -> partes += "neto ${dinero(r.netoUsd)}"
                "usd_hora" -> partes += "${dinero(r.usdPorHora)} la hora"
                "usd_km" -> partes += "${dinero(r.usdPorKm)} el kilómetro"
                "pickup" -> partes += "${(r.pickupRatio * 100).toInt()} por ciento en vacío" +
                    if (r.pickupIneficiente) ", recogida lejos" else ""
                "pago" -> partes += when (r.paymentMethod) {
                    "cash" -> "efectivo"
                    "in_app" -> "cobro por la app"
                    else -> "pago sin leer"
                }
                "minimo" -> {
                    val min = CherryPickerEngine.precioMinimoVerde(
                        r.pickupKm, r.pickupMin, r.tripKm, r.tripMin, EconomicsStore.load(ctx)
                    )
                    if (min > 0.0) partes += "verde desde ${dinero(min)}"
                }
            }
        }
        return partes.joinToString(". ")
    }

    /** Dice la oferta; sin motor listo solo lo registra. */
    fun speakResult(ctx: Context, r: CherryPickerResult) {
        val frase = texto(ctx, r)
        val motor = tts
        if (!listo || motor == null) {
            Log.w(TAG, "TTS no listo; no se dijo: $frase")
            return
        }
        if (frase.isBlank()) return
        motor.speak(frase, TextToSpeech.QUEUE_FLUSH, null, "copiloto_oferta")
    }

    /** "5 dólares con 50", "80 centavos", "menos 2 dólares". */
    private fun dinero(v: Double): String {
        if (!v.isFinite()) return "sin dato"
        val centavosTot = (Math.abs(v) * 100).roundToInt()
        val d = centavosTot / 100
        val c = centavosTot % 100
        val s = when {
            d == 0 -> "$c centavos"
            c == 0 -> if (d == 1) "1 dólar" else "$d dólares"
            else -> "${if (d == 1) "1 dólar" else "$d dólares"} con $c"
        }
        return if (v < 0 && centavosTot > 0) "menos $s" else s
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
