package com.brarebex.copiloto

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brarebex.copiloto.databinding.ActivityOnboardingBinding

/**
 * Bienvenida de tres pasos: qué hace Copiloto, qué apps leer (AppsLeidas, lo mismo que
 * Ajustes) y los permisos. Al terminar queda marcada y abre Main.
 */
class OnboardingActivity : AppCompatActivity() {

    private lateinit var b: ActivityOnboardingBinding
    private var paso = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Bienvenido"
        b.chkRidery.isChecked = AppsLeidas.ridery(this)
        b.chkYummy.isChecked = AppsLeidas.yummy(this)
        b.chkRidery.setOnCheckedChangeListener { _, on -> AppsLeidas.setRidery(this, on) }
        b.chkYummy.setOnCheckedChangeListener { _, on -> AppsLeidas.setYummy(this, on) }
        b.btnOnbContinuar.setOnClickListener { if (paso < 2) mostrar(paso + 1) else terminar() }
        mostrar(savedInstanceState?.getInt(KEY_PASO) ?: 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PASO, paso)
    }

    private fun mostrar(p: Int) {
        paso = p
        listOf(b.paso0, b.paso1, b.paso2).forEachIndexed { i, v -> v.visibility = if (i == p) View.VISIBLE else View.GONE }
        listOf(b.dot0, b.dot1, b.dot2).forEachIndexed { i, d -> d.alpha = if (i == p) 1f else 0.3f }
        b.btnOnbContinuar.text = if (p == 2) "Empezar" else "Continuar"
    }

    private fun terminar() {
        prefs(this).edit().putBoolean(KEY_HECHO, true).apply()
        DiagLog.log(this, "onboarding", "hecho: ridery=${AppsLeidas.ridery(this)} yummy=${AppsLeidas.yummy(this)}")
        // Main suele estar debajo: se vuelve a ella en vez de abrir otra.
        startActivity(Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }

    companion object {
        private const val PREFS = "copiloto_onboarding"
        private const val KEY_HECHO = "hecho"
        private const val KEY_PASO = "paso"

        fun hecho(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_HECHO, false)

        private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
