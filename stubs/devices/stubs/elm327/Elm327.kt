// STAND-IN, not the real device: an ELM327 OBD-II Bluetooth adapter plugged into a simulated car,
// for the tests and the README start. It answers AT commands and OBD modes 01, 02, 03, 06, 07,
// 09 and 0A over the paired RFCOMM socket that Robolectric's Bluetooth shadows hand to the app
// (ShadowBluetoothAdapter bonded devices, ShadowBluetoothSocket pipes), computing every reply
// from [CarroSimulado]. Replies use the ISO 9141-2 layout (no CAN byte counts, VIN in one line), or
// for a CarroSimulado(can = true) the ISO 15765-4 one: a count byte before the trouble codes and
// replies over 7 bytes as a byte count and numbered frames.
package stubs.elm327

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.brarebex.copiloto.ObdElm
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/** The simulated car: what a caller sets is what the adapter reports. */
class CarroSimulado(internal val can: Boolean = false) {
    @Volatile var rpm = 800
    private val velocidadKmh = 0
    @Volatile var refrigeranteC = 88
    private val combustiblePct = 62
    private val voltaje = 14.1
    private val kmDesdeBorrado = 1_250
    val vin = "9BWZZZ377VT004251"
    internal val calibracion = "CAL-ECM-0042"
    internal val ecu = "ECM-MotorControl"
    internal val pendientes: List<String> = emptyList()
    internal val permanentes: List<String> = emptyList()
    private val encendidoMs = System.currentTimeMillis()
    @Volatile private var congelado: Map<Int, IntArray> = emptyMap()

    /** Stored codes (MIL on); setting them freezes a frame of the current readings. */
    @Volatile var almacenados: List<String> = emptyList()
        set(v) {
            field = v
            congelado = if (v.isEmpty()) emptyMap() else listOf(0x04, 0x05, 0x0C, 0x0D).associateWith { modo01(it)!! }
        }

    private fun carga() = if (rpm <= 0) 0 else (15 + rpm / 80).coerceAtMost(100)

    /** Mode 01 data bytes of a PID, or null when this car doesn't have it. */
    internal fun modo01(pid: Int): IntArray? = when (pid) {
        0x04 -> b1(carga() * 255 / 100)
        0x05 -> b1(refrigeranteC + 40)
        0x0C -> b2(rpm * 4)
        0x0D -> b1(velocidadKmh)
        0x0F -> b1(32 + 40)
        0x10 -> b2(rpm * 4 / 10)                       // MAF: 0.004 g/s per rpm, in hundredths
        0x11 -> b1(((rpm - 750) / 40).coerceIn(0, 100) * 255 / 100)
        0x1F -> b2(((System.currentTimeMillis() - encendidoMs) / 1000).toInt())
        0x21 -> b2(if (almacenados.isEmpty()) 0 else 37)
        0x2F -> b1(combustiblePct * 255 / 100)
        0x31 -> b2(kmDesdeBorrado)
        0x42 -> b2((voltaje * 1000).toInt())
        else -> null
    }

    internal fun congelado(pid: Int): IntArray? = congelado[pid]

    /** Mode 06 results (component id, value, limit) for the monitors this car runs. */
    internal fun monitor(tid: Int): IntArray? = when (tid) {
        0x01 -> intArrayOf(0x11, 0x01, 0x2C, 0x01, 0x90)
        0x02 -> intArrayOf(0x11, 0x00, 0x64, 0x00, 0x32)
        0x21 -> intArrayOf(0x21, 0x03, 0x20, 0x02, 0xBC)
        else -> null
    }

    private fun b1(v: Int) = intArrayOf(v.coerceIn(0, 255))
    private fun b2(v: Int) = v.coerceIn(0, 0xFFFF).let { intArrayOf(it shr 8, it and 0xFF) }
}

/** The adapter: reads the app's commands from the socket and writes the replies back. */
class Elm327(private val carro: CarroSimulado, socket: BluetoothSocket) {
    private val deApp = shadowOf(socket).outputStreamSink
    private val haciaApp = shadowOf(socket).inputStreamFeeder
    @Volatile private var encendido = true
    private var eco = true
    private var espacios = true
    private var buscando = false

    init {
        Thread({ atender() }, "elm327-stand-in").apply { isDaemon = true }.start()
    }

    /** The link drops: the app's next write fails, as with an adapter out of range. */
    fun desconectar() {
        encendido = false
        deApp.close()
    }

    private fun atender() {
        val linea = StringBuilder()
        try {
            while (encendido) {
                if (deApp.available() == 0) { Thread.sleep(5); continue }
                val c = deApp.read().toChar()
                // Every character except a carriage return goes into the command, line feeds
                // included, so a stray line feed or an empty line ends as "?"; a real ELM327
                // ignores control characters and repeats the last command on an empty line.
                if (c != '\r') { linea.append(c); continue }
                val cmd = linea.toString()
                linea.clear()
                val out = (if (eco) "$cmd\r" else "") + responder(cmd) + "\r\r>"
                haciaApp.write(out.toByteArray(Charsets.US_ASCII))
                haciaApp.flush()
            }
        } catch (_: IOException) {
        } catch (_: InterruptedException) {
        }
    }

    private fun responder(comando: String): String {
        val cmd = comando.uppercase().replace(" ", "")
        if (cmd.startsWith("AT")) return at(cmd.substring(2))
        // Odd lengths are refused, so a trailing response count such as "010C1" gets "?", which a
        // real ELM327 accepts.
        if (cmd.length < 2 || cmd.length % 2 != 0 || !cmd.all { it in '0'..'9' || it in 'A'..'F' }) return "?"
        val prefijo = if (buscando) "SEARCHING...\r" else ""
        buscando = false
        val b = obd(cmd.chunked(2).map { it.toInt(16) }) ?: return prefijo + "NO DATA"
        if (!carro.can || b.size <= 7) return prefijo + hex(b)
        val tramas = listOf(b.take(6)) + b.drop(6).chunked(7)
        return prefijo + "%03X".format(b.size) +
            tramas.mapIndexed { i, t -> "\r%X:".format(i % 16) + (if (espacios) " " else "") + hex(t) }.joinToString("")
    }

    private fun hex(b: List<Int>) = b.joinToString(if (espacios) " " else "") { "%02X".format(it) }

    /**
     * Only Z, E0, S0, SP0, DP and anything starting with L or H are known; ATE1, ATS1, ATI and the
     * rest get "?", all of which a real ELM327 accepts.
     */
    private fun at(c: String): String = when {
        c == "Z" -> { eco = true; espacios = true; "\rELM327 v1.5" }
        c == "E0" -> { eco = false; "OK" }
        c == "S0" -> { espacios = false; "OK" }
        // Header and linefeed commands answer OK but change nothing, so replies never carry header
        // bytes or line feeds, where a real ELM327 adds them after ATH1 or ATL1.
        c.startsWith("L") || c.startsWith("H") -> "OK"
        c == "SP0" -> { buscando = true; "OK" }
        c == "DP" -> if (carro.can) "AUTO, ISO 15765-4 (CAN 11/500)" else "AUTO, ISO 9141-2"
        else -> "?"
    }

    private fun obd(b: List<Int>): List<Int>? {
        val pid = b.getOrNull(1)
        // Mode 04 falls through to null, so a clear-codes request gets NO DATA and the stored
        // codes stay, where a real car answers 44 and clears them.
        return when (b[0]) {
            0x01 -> pid?.let { p -> (if (p % 0x20 == 0) soportados(p) else carro.modo01(p))?.let { listOf(0x41, p) + it.toList() } }
            0x02 -> if (pid == null || b.getOrNull(2) != 0) null
                    else carro.congelado(pid)?.let { listOf(0x42, pid, 0) + it.toList() }
            0x03 -> listOf(0x43) + codigos(carro.almacenados)
            0x07 -> listOf(0x47) + codigos(carro.pendientes)
            0x0A -> listOf(0x4A) + codigos(carro.permanentes)
            0x06 -> pid?.let { t -> carro.monitor(t)?.let { listOf(0x46, t) + it.toList() } }
            0x09 -> when (pid) {
                0x02 -> listOf(0x49, 0x02, 0x01) + ascii(carro.vin, 17)
                0x04 -> listOf(0x49, 0x04, 0x01) + ascii(carro.calibracion, 16)
                0x0A -> listOf(0x49, 0x0A, 0x01) + ascii(carro.ecu, 20)
                else -> null
            }
            else -> null
        }
    }

    private fun soporta(p: Int) = carro.modo01(p) != null || (p % 0x20 == 0 && (p + 1..0xFF).any { carro.modo01(it) != null })

    /** 01 00 / 01 20 / …: bit (32 - i) says whether PID base + i answers. */
    private fun soportados(base: Int): IntArray? {
        if (base != 0 && !soporta(base)) return null
        var bits = 0L
        for (i in 1..32) if (soporta(base + i)) bits = bits or (1L shl (32 - i))
        return IntArray(4) { ((bits shr (24 - 8 * it)) and 0xFF).toInt() }
    }

    /** "P0133" → 01 33; on CAN after the count of codes, else frames of three codes padded with 00 00. */
    private fun codigos(lista: List<String>): List<Int> {
        val out = lista.flatMap { c ->
            val n = c.substring(1).toInt(16)
            val letra = "PCBU".indexOf(c[0].uppercaseChar())
            listOf((letra shl 6) or (n shr 8), n and 0xFF)
        }
        if (carro.can) return listOf(lista.size) + out
        return out + List((6 - out.size % 6) % 6 + if (out.isEmpty()) 6 else 0) { 0 }
    }

    private fun ascii(s: String, n: Int) = s.padEnd(n, '\u0000').take(n).map { it.code }
}

/** Pairing helper used by the tests and the README start. */
object Elm327StandIn {
    private const val NOMBRE = "OBDII"
    const val DIRECCION = "00:1D:A5:68:98:8B"

    /**
     * Pairs a stand-in adapter with the phone (Bluetooth on, device bonded)
     * and plugs it into [carro]. One adapter at a time: Robolectric shares one RFCOMM socket.
     */
    fun emparejar(ctx: Context, carro: CarroSimulado = CarroSimulado()): Elm327 {
        val app = ctx.applicationContext as Application
        val adaptador = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adaptador).setEnabled(true)
        val dev = adaptador.getRemoteDevice(DIRECCION)
        shadowOf(dev).setName(NOMBRE)
        shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adaptador).setBondedDevices(setOf(dev))
        return Elm327(carro, dev.createRfcommSocketToServiceRecord(ObdElm.SPP_UUID))
    }
}
