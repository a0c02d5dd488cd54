package com.brarebex.copiloto

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Log
import java.io.IOException
import java.util.UUID

/**
 * Cliente ELM327 sobre un BluetoothDevice: socket RFCOMM SPP y comandos
 * AT/PID.
 */
class ObdElm(private val device: BluetoothDevice) {

    @Volatile private var socket: BluetoothSocket? = null
    @Volatile var elmVersion: String = ""
        private set
    @Volatile var protocol: String = ""
        private set

    /**
     * Reading the name can throw SecurityException, and the name can be null. Either way the
     * address is used.
     */
    val deviceName: String get() = try { device.name ?: device.address } catch (e: SecurityException) { device.address }
    val deviceAddress: String get() = device.address

    /**
     * Conecta por RFCOMM SPP. Bloqueante.
     * Prioriza socket estándar por UUID; si falla, baja a reflection con
     * canal 1.
     */
    @Throws(IOException::class)
    fun connect() {
        val standard = device.createRfcommSocketToServiceRecord(SPP_UUID)
        try {
            standard.connect()
        } catch (e: IOException) {
            Log.w(TAG, "connect estándar falló (${e.message}), intentando channel=1")
            // The failed socket is closed before trying channel 1.
            try { standard.close() } catch (_: Exception) {}
            val fallback = try {
                device.javaClass
                    .getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                    .invoke(device, 1) as BluetoothSocket
            } catch (e1: Exception) {
                // The message comes from the fallback error, while the cause is the original
                // connect failure.
                throw IOException("RFCOMM fallback falló: ${e1.message}", e)
            }
            // A failed fallback is closed too before the error goes up.
            try { fallback.connect() } catch (e2: IOException) {
                try { fallback.close() } catch (_: Exception) {}
                throw e2
            }
            // The socket is only set once a connect has succeeded.
            socket = fallback
            return
        }
        socket = standard
    }

    /**
     * Inicialización ELM327: reset (guarda la versión reportada), sin eco,
     * sin saltos de línea, sin espacios, sin headers y protocolo automático.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun initialize() {
        // Because sendCommand already collapsed the reply to one line, this keeps the trimmed
        // reply. A blank reply throws NoSuchElementException, not IOException.
        elmVersion = sendCommand("ATZ", 3000L)
            .lines().last { it.isNotBlank() }.trim()
        sendCommand("ATE0")
        sendCommand("ATL0")
        sendCommand("ATS0")
        sendCommand("ATH0")
        sendCommand("ATSP0")
        // The longer timeout covers the automatic protocol search that ATSP0 defers to the first
        // OBD request. Failure here is tolerated.
        try { sendCommand("0100", 6000L) } catch (e: Exception) {
            Log.w(TAG, "0100 inicial falló — el carro puede estar apagado")
        }
        protocol = try { sendCommand("ATDP").trim() } catch (_: Exception) { "" }
    }

    /**
     * Manda un comando y espera el prompt `>`. Vacía bytes pendientes antes
     * de empezar para evitar mezclar respuestas previas.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun sendCommand(cmd: String, timeoutMs: Long = DEFAULT_READ_TIMEOUT_MS): String {
        val s = socket ?: throw IOException("socket cerrado")
        val os = s.outputStream
        val input = s.inputStream
        // Stale bytes are drained so they don't prefix this reply. A failure while draining is
        // ignored.
        try { while (input.available() > 0) input.read() } catch (_: IOException) {}
        os.write((cmd + "\r").toByteArray(Charsets.US_ASCII))
        os.flush()
        val buf = StringBuilder(64)
        val inicio = System.currentTimeMillis()
        while (System.currentTimeMillis() - inicio <= timeoutMs) {
            if (input.available() > 0) {
                val v = input.read()
                if (v < 0) throw IOException("EOF inesperado en respuesta a $cmd")
                val c = v.toChar()
                // '\r' is kept and then collapsed with other whitespace, so a multi-line reply
                // comes back as one space-separated line.
                if (c == PROMPT_CHAR) return buf.toString().trim().replace(Regex("\\s+"), " ")
                if (c != '\n') buf.append(c)
            } else {
                Thread.sleep(20)
            }
        }
        throw IOException("timeout esperando respuesta a $cmd (${buf.length} bytes leídos)")
    }

    /**
     * Lee el VIN (Modo 09 PID 02). Devuelve el VIN (11 a 17 caracteres
     * ASCII) o null si no se puede leer. Best-effort.
     */
    fun readVin(): String? = try {
        // On CAN a long reply comes as a byte count and numbered frames ("0:", "1:", …); the frame
        // numbers are dropped before the hex is joined.
        val raw = sendCommand("0902", timeoutMs = 5_000L).replace(FRAME_NUM, "")
            .replace(Regex("[^0-9A-Fa-f]"), "").uppercase()
        val idx = raw.indexOf("490201")
        if (idx < 0) null
        else {
            // 34 hex digits is 17 characters, the most a VIN can have.
            val payload = raw.substring(idx + "490201".length).take(34)
            val vin = buildString {
                var i = 0
                while (i + 1 < payload.length) {
                    val c = payload.substring(i, i + 2).toInt(16).toChar()
                    // Only printable ASCII is kept, which drops zero padding bytes.
                    if (c in ' '..'~') append(c)
                    i += 2
                }
            }
            vin.takeIf { it.length in 11..17 }
        }
    } catch (e: Exception) {
        Log.d(TAG, "VIN no leíble: ${e.message}"); null
    }

    /**
     * Lee DTCs confirmados (Modo 03). Devuelve lista en formato estándar
     * tipo P0301, P0420, etc. Vacía si no hay códigos o el carro no responde.
     */
    fun readDtcs(): List<String> = readDtcsForMode("03")

    fun readPendingDtcs(): List<String> = readDtcsForMode("07")

    fun readPermanentDtcs(): List<String> = readDtcsForMode("0A")

    /**
     * Any failure, timeout included, yields an empty list, the same result as "no codes".
     */
    private fun readDtcsForMode(mode: String): List<String> = try {
        val raw = sendCommand(mode, timeoutMs = 3_000L).replace(FRAME_NUM, "")
            .replace(Regex("[^0-9A-Fa-f]"), "").uppercase()
        // The reply header is the mode with bit 0x40 set: "03" gives "43", "07" gives "47", and
        // "0A" gives "4A". Only the first occurrence in the reply is used.
        val respPrefix = ((mode.toInt(16)) or 0x40).toString(16).uppercase().padStart(2, '0')
        val idx = raw.indexOf(respPrefix)
        if (idx < 0) emptyList() else {
            // On CAN (ISO 15765-4) the byte after the header is the number of codes, not a code.
            val payload = raw.substring(idx + if (protocol.contains("CAN", ignoreCase = true)) 4 else 2)
            buildList {
                var i = 0
                while (i + 4 <= payload.length) {
                    val a = payload.substring(i, i + 2).toInt(16)
                    val b = payload.substring(i + 2, i + 4).toInt(16)
                    // A DTC is two bytes (four hex digits). 0000 pairs are padding and are
                    // skipped, and trailing digits short of four are ignored.
                    if (a != 0 || b != 0) {
                        // The top two bits of the first byte pick the letter: 00 is P, 01 is C, 10
                        // is B, 11 is U. For example, bytes 01 33 decode as P0133, and bytes 43 01
                        // decode as C0301.
                        val prefixIdx = (a ushr 6) and 0x03
                        val letter = when (prefixIdx) {
                            0 -> 'P'; 1 -> 'C'; 2 -> 'B'; else -> 'U'
                        }
                        val d2 = (a ushr 4) and 0x03
                        val d3 = a and 0x0F
                        val d4 = (b ushr 4) and 0x0F
                        val d5 = b and 0x0F
                        add("$letter$d2${d3.toString(16).uppercase()}${d4.toString(16).uppercase()}${d5.toString(16).uppercase()}")
                    }
                    i += 4
                }
            }
        }
    } catch (_: Exception) { emptyList() }

    /**
     * Lee un PID en freeze-frame (02 XX frame). Devuelve la respuesta cruda
     * o null si no hay snapshot.
     */
    fun readFreezeFramePid(pid: ObdPid, frame: Int = 0): String? = try {
        // The frame is two uppercase hex digits, so 0 becomes "00" and 10 becomes "0A".
        val frameHex = frame.toString(16).uppercase().padStart(2, '0')
        val resp = sendCommand("02${pid.pid}$frameHex", timeoutMs = 2_500L)
        if (resp.isBlank() || resp.contains("NO DATA", true)) null else resp
    } catch (_: Exception) { null }

    /**
     * Lee los resultados del test de monitores (Modo 06). Devuelve lista
     * de (TID, raw) para cada monitor que reporta valor, sin interpretar.
     */
    fun readMonitorResults(): List<Pair<String, String>> {
        val tids = listOf("01", "02", "03", "04", "05", "21", "22", "31", "39", "3A", "41")
        val out = ArrayList<Pair<String, String>>()
        for (tid in tids) {
            val resp = try { sendCommand("06$tid", timeoutMs = 2_000L) } catch (_: Exception) { "" }
            if (resp.isNotBlank() && !resp.contains("NO DATA", true) && !resp.contains("ERROR", true)) {
                out += tid to resp
            }
        }
        return out
    }

    /** Lee el Calibration ID (Modo 09 PID 04). */
    fun readCalibrationId(): String? = read09Ascii(pid = "0904", respPid = "4904", count = 1)

    /** Lee el ECU name (Modo 09 PID 0A). Best-effort. */
    fun readEcuName(): String? = read09Ascii(pid = "090A", respPid = "490A", count = 1)

    /**
     * Decoder genérico para PIDs de Modo 09 que devuelven string ASCII
     * con un byte de "count" delante.
     */
    private fun read09Ascii(pid: String, respPid: String, count: Int): String? = try {
        val raw = sendCommand(pid, timeoutMs = 3_500L).replace(FRAME_NUM, "").replace(Regex("[^0-9A-Fa-f]"), "").uppercase()
        val idx = raw.indexOf(respPid)
        if (idx < 0) null else {
            // The two hex digits after the response header are the count byte.
            val payload = raw.substring(idx + respPid.length + 2)  // skip count byte
            val out = buildString {
                var i = 0
                while (i + 2 <= payload.length) {
                    val ch = payload.substring(i, i + 2).toInt(16).toChar()
                    if (ch in ' '..'~') append(ch)
                    i += 2
                }
            }
            out.trim().ifBlank { null }
        }
    } catch (_: Exception) { null }

    fun close() {
        try { socket?.close() } catch (_: Exception) {}
        // After close, sendCommand throws "socket cerrado".
        socket = null
    }

    companion object {
        private const val TAG = "Copiloto/ObdElm"
        private const val PROMPT_CHAR = '>'
        private val FRAME_NUM = Regex("[0-9A-Fa-f]:")
        const val DEFAULT_READ_TIMEOUT_MS = 4_000L
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
