/*
 * Describes each OBD-II mode 01 PID the app reads, pairing its request code with a key, a label, a
 * unit, a data byte count and a lambda that scales raw response bytes into a physical value. The
 * PIDs are split into a list polled every iteration and a list of slow-changing values. Both lists
 * feed one lookup map keyed by uppercase code, and a separate list holds the support query
 * commands, which advance in steps of 0x20.
 */
package com.brarebex.copiloto

// ---------------------------------------------------------------------------
// PIDs OBD-II Modo 01
// ---------------------------------------------------------------------------
// Cada PID conoce:
//  - su código (p.ej. "010C")
//  - cuántos bytes de datos devuelve (1 o 2)
//  - una función parse que convierte esos bytes en el valor con unidad.
// ---------------------------------------------------------------------------

object ObdPids {
    /**
     * Percentage PIDs scale one byte so that 0 gives 0% and 255 gives 100%; for example 0x80 (128)
     * gives about 50.2%.
     */
    val ENGINE_LOAD     = ObdPid("0104", "engine_load_pct",    "Carga motor",              "%",      1) { a -> a[0] * 100.0 / 255.0 }
    /**
     * Temperatures subtract an offset of 40, so a byte of 0x7B (123) reads 83 °C and 0 reads -40
     * °C.
     */
    val COOLANT         = ObdPid("0105", "coolant_temp_c",     "Temp refrigerante",        "°C",     1) { a -> a[0] - 40.0 }
    /**
     * Fuel trims centre on 128: 128 gives 0%, 0 gives -100% and 255 gives about +99.2%.
     */
    val STFT_B1         = ObdPid("0106", "stft_b1_pct",        "Short fuel trim B1",       "%",      1) { a -> (a[0] - 128) * 100.0 / 128.0 }
    val LTFT_B1         = ObdPid("0107", "ltft_b1_pct",        "Long fuel trim B1",        "%",      1) { a -> (a[0] - 128) * 100.0 / 128.0 }
    val FUEL_PRESS      = ObdPid("010A", "fuel_pressure_kpa",  "Presión combustible",      "kPa",    1) { a -> a[0] * 3.0 }
    val MAP             = ObdPid("010B", "intake_map_kpa",     "Presión múltiple",         "kPa",    1) { a -> a[0].toDouble() }
    /**
     * Two-byte values combine high byte first as A*256+B; 0x1A, 0xF8 gives 6904, which divided by
     * 4 is 1726 rpm.
     */
    val RPM             = ObdPid("010C", "engine_rpm",         "RPM",                      "rpm",    2) { a -> (a[0] * 256 + a[1]) / 4.0 }
    val SPEED           = ObdPid("010D", "vehicle_speed_kmh",  "Velocidad",                "km/h",   1) { a -> a[0].toDouble() }
    val TIMING_ADV      = ObdPid("010E", "timing_advance",     "Avance encendido",         "°",      1) { a -> a[0] / 2.0 - 64.0 }
    val INTAKE_TEMP     = ObdPid("010F", "intake_air_temp_c",  "Temp aire admisión",       "°C",     1) { a -> a[0] - 40.0 }
    val MAF             = ObdPid("0110", "maf_air_flow_gs",    "Flujo aire MAF",           "g/s",    2) { a -> (a[0] * 256 + a[1]) / 100.0 }
    val THROTTLE        = ObdPid("0111", "throttle_pos_pct",   "Posición acelerador",      "%",      1) { a -> a[0] * 100.0 / 255.0 }
    /**
     * Only the first byte is read, at 5 mV per step, so 0x5A (90) gives 0.45 V.
     */
    val O2_B1S1_V       = ObdPid("0114", "o2_b1s1_v",          "O2 B1S1 voltaje",          "V",      2) { a -> a[0] / 200.0 }
    val O2_B1S2_V       = ObdPid("0115", "o2_b1s2_v",          "O2 B1S2 voltaje",          "V",      2) { a -> a[0] / 200.0 }
    val RUN_TIME        = ObdPid("011F", "engine_run_time_s",  "Tiempo motor encendido",   "s",      2) { a -> (a[0] * 256 + a[1]).toDouble() }
    val DIST_MIL        = ObdPid("0121", "dist_with_mil_km",   "Km con MIL on",            "km",     2) { a -> (a[0] * 256 + a[1]).toDouble() }
    val WARMUPS         = ObdPid("0130", "warmups_since_clr",  "Warm-ups desde reset",     "ct",     1) { a -> a[0].toDouble() }
    val DIST_CLEAR      = ObdPid("0131", "dist_since_clear_km","Km desde último reset",    "km",     2) { a -> (a[0] * 256 + a[1]).toDouble() }
    val BARO            = ObdPid("0133", "baro_pressure_kpa",  "Presión barométrica",      "kPa",    1) { a -> a[0].toDouble() }
    /**
     * Catalyst temperature is in tenths of a degree with offset 40: 0x0F, 0xA0 gives 4000, so
     * 400.0 - 40 = 360 °C.
     */
    val CAT_T_B1S1      = ObdPid("013C", "cat_temp_b1s1_c",    "Temp catalizador B1S1",    "°C",     2) { a -> (a[0] * 256 + a[1]) / 10.0 - 40.0 }
    val CAT_T_B2S1      = ObdPid("013E", "cat_temp_b2s1_c",    "Temp catalizador B2S1",    "°C",     2) { a -> (a[0] * 256 + a[1]) / 10.0 - 40.0 }
    /**
     * Millivolts to volts: 0x36, 0xB0 is 14000, which gives 14.0 V.
     */
    val VOLTAGE         = ObdPid("0142", "ctrl_module_v",      "Voltaje ECU",              "V",      2) { a -> (a[0] * 256 + a[1]) / 1000.0 }
    val ABS_LOAD        = ObdPid("0143", "abs_load_pct",       "Carga absoluta",           "%",      2) { a -> (a[0] * 256 + a[1]) * 100.0 / 255.0 }
    /**
     * A lambda of 1.0 corresponds to the raw value 32768 (0x80, 0x00).
     */
    val EQUIV_RATIO     = ObdPid("0144", "equiv_ratio",        "Lambda comandada",         "λ",      2) { a -> (a[0] * 256 + a[1]) / 32768.0 }
    val THROTTLE_R      = ObdPid("0145", "throttle_rel_pct",   "Throttle relativo",        "%",      1) { a -> a[0] * 100.0 / 255.0 }
    val AMB_TEMP        = ObdPid("0146", "ambient_temp_c",     "Temp ambiente",            "°C",     1) { a -> a[0] - 40.0 }
    val ABS_THR_B       = ObdPid("0147", "abs_throttle_b_pct", "Throttle absoluto B",      "%",      1) { a -> a[0] * 100.0 / 255.0 }
    val PEDAL_D         = ObdPid("0149", "pedal_d_pct",        "Pedal D",                  "%",      1) { a -> a[0] * 100.0 / 255.0 }
    val PEDAL_E         = ObdPid("014A", "pedal_e_pct",        "Pedal E",                  "%",      1) { a -> a[0] * 100.0 / 255.0 }
    val CMD_THROTTLE    = ObdPid("014C", "cmd_throttle_pct",   "Throttle comandado",       "%",      1) { a -> a[0] * 100.0 / 255.0 }
    /**
     * This counter is the raw 16-bit value with no scaling, from 0 to 65535 minutes.
     */
    val TIME_MIL        = ObdPid("014D", "time_with_mil_min",  "Tiempo con MIL on",        "min",    2) { a -> (a[0] * 256 + a[1]).toDouble() }
    val TIME_CLEAR      = ObdPid("014E", "time_since_clr_min", "Tiempo desde reset",       "min",    2) { a -> (a[0] * 256 + a[1]).toDouble() }
    val OIL_TEMP        = ObdPid("015C", "oil_temp_c",         "Temp aceite",              "°C",     1) { a -> a[0] - 40.0 }
    val FUEL_LEVEL      = ObdPid("012F", "fuel_level_pct",     "Nivel combustible",        "%",      1) { a -> a[0] * 100.0 / 255.0 }
    /**
     * Each step is 0.05 L/h, so a raw 100 (0x00, 0x64) gives 5.0 L/h.
     */
    val FUEL_RATE       = ObdPid("015E", "fuel_rate_lph",      "Consumo combustible",      "L/h",    2) { a -> (a[0] * 256 + a[1]) * 0.05 }

    // PIDs que se piden EN CADA iteración (vivas)
    val LOOP_PIDS = listOf(
        RPM, SPEED, THROTTLE, ENGINE_LOAD, COOLANT, INTAKE_TEMP, MAF,
        STFT_B1, LTFT_B1, EQUIV_RATIO, PEDAL_D, PEDAL_E, CMD_THROTTLE,
        THROTTLE_R, ABS_THR_B, O2_B1S1_V, O2_B1S2_V, VOLTAGE,
        CAT_T_B1S1, CAT_T_B2S1, TIMING_ADV, ABS_LOAD, FUEL_LEVEL,
        FUEL_RATE, OIL_TEMP, AMB_TEMP
    )

    // PIDs "lentos" (no cambian segundo a segundo)
    val ONESHOT_PIDS = listOf(
        DIST_MIL, DIST_CLEAR, RUN_TIME, BARO, FUEL_PRESS, MAP,
        WARMUPS, TIME_MIL, TIME_CLEAR
    )

    /**
     * Keys are uppercased, so a caller must uppercase a code such as "010c" before looking it up.
     * Only PIDs placed in one of the two lists can be found here. If two entries share a code,
     * associateBy keeps the later one, so a one-shot entry would replace a loop entry.
     */
    val byCode = (LOOP_PIDS + ONESHOT_PIDS).associateBy { it.code.uppercase() }

    // Comandos de soporte de PIDs
    val SUPPORT_QUERIES = listOf("0100", "0120", "0140", "0160", "0180", "01A0", "01C0")
}
