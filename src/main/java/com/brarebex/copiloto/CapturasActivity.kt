package com.brarebex.copiloto

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityCapturasBinding
import org.json.JSONArray
import org.json.JSONObject

/**
 * "Capturas": los últimos eventos del log de captura y las pantallas guardadas por
 * ScreenshotStore. Solo lee.
 */
class CapturasActivity : AppCompatActivity() {

    private lateinit var b: ActivityCapturasBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityCapturasBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Capturas"
        render()
    }

    private fun render() {
        val eventos = CaptureStore.recientes(this, MAX_EVENTOS)
        val fotos = ScreenshotStore.lista(this).take(MAX_FOTOS)
        val lista = b.listaCapturas
        lista.removeAllViews()
        Filas.visible(b.txtVacio, eventos.isEmpty() && fotos.isEmpty())

        if (fotos.isNotEmpty()) lista.addView(Filas.seccion(this, "Pantallas guardadas"))
        fotos.forEach { f ->
            lista.addView(Filas.tarjeta(this).apply {
                addView(Filas.texto(context, "${Filas.fecha(f.lastModified(), "dd/MM HH:mm:ss")}  ${f.name}", 12f))
                // Miniatura a 1/4 para no cargar la pantalla entera en memoria.
                val bmp = f.inputStream().use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = 4 })
                }
                if (bmp != null) addView(ImageView(context).apply {
                    setImageBitmap(bmp)
                    adjustViewBounds = true
                    maxHeight = Filas.dpx(context, 220)
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            })
        }

        if (eventos.isNotEmpty()) lista.addView(Filas.seccion(this, "Eventos"))
        eventos.forEach { o ->
            lista.addView(Filas.tarjeta(this).apply {
                addView(Filas.texto(context,
                    "${o.optString("type", "—")}   ${Filas.fecha(o.optLong("ts_ms", 0L), "dd/MM HH:mm:ss")}",
                    14f, R.color.cp_text, true))
                val campos = resumen(o)
                if (campos.isNotEmpty()) addView(Filas.texto(context, campos, 12f, R.color.cp_text_dim))
            })
        }
    }

    /** Los primeros campos simples del evento ("clave: valor"), sin listas ni objetos. */
    private fun resumen(o: JSONObject): String = o.keys().asSequence()
        .filter { it != "type" && it != "ts_ms" }
        .map { it to o.opt(it) }
        .filter { (_, v) -> v !is JSONObject && v !is JSONArray }
        .take(MAX_CAMPOS)
        .joinToString("  ·  ") { (k, v) -> "$k: " + (if (v is Double) String.format(java.util.Locale.US, "%.2f", v) else v.toString()).take(60) }

    private companion object {
        const val MAX_EVENTOS = 100
        const val MAX_FOTOS = 12
        const val MAX_CAMPOS = 5
    }
}
