package com.jalritix.app.domain.validation

import com.jalritix.app.domain.model.TipoDocumento

/**
 * Valida RIF y cédula del receptor.
 *
 * - **Cédula**: formato numérico de 6 a 8 dígitos, opcionalmente precedido por
 *   `V` o `E` (ej. `V12345678`, `12345678`).
 * - **RIF**: letra (`V`, `E`, `J`, `P`, `G`) + 9 dígitos, incluido el dígito
 *   verificador, que también se comprueba.
 *
 * Pura Kotlin: sin dependencias de Android.
 */
object ValidadorDocumento {

    private val regexCedula = Regex("^[VE]?\\d{6,8}$")
    /**
     * The RIF always needs its letter, unlike the cédula, so a bare number fails here.
     */
    private val regexRif = Regex("^[VEJPG]\\d{9}$")

    private val tipoRifValor = mapOf(
        'V' to 1, 'E' to 2, 'J' to 3, 'P' to 4, 'G' to 5,
    )

    /**
     * Weights for the eight body digits, left to right. The type letter's value is weighted by 4
     * separately.
     */
    private val pesosRif = intArrayOf(3, 2, 7, 6, 5, 4, 3, 2)

    /** Normaliza un RIF/cédula: trim, mayúsculas y sin puntos, guiones ni espacios. */
    fun normalizar(numero: String): String =
        numero.trim().uppercase().replace(Regex("[\\s.-]"), "")

    /** Valida un número según su [tipo] de documento. */
    fun validar(tipo: TipoDocumento, numero: String): ResultadoValidacion {
        // Normalizing first means input made only of spaces, dots or dashes is reported as
        // missing.
        val limpio = normalizar(numero)
        if (limpio.isBlank()) {
            return ResultadoValidacion(false, "El número de documento es obligatorio.")
        }
        return when (tipo) {
            TipoDocumento.CEDULA -> validarCedula(limpio)
            TipoDocumento.RIF -> validarRifInterno(limpio)
        }
    }

    /** Atajo de validación de RIF para el receptor sin necesidad de indicar el tipo. */
    fun validarRif(rif: String): ResultadoValidacion {
        val limpio = normalizar(rif)
        if (limpio.isBlank()) return ResultadoValidacion(false, "El RIF es obligatorio.")
        return validarRifInterno(limpio)
    }

    private fun validarCedula(numero: String): ResultadoValidacion =
        if (regexCedula.matches(numero)) {
            ResultadoValidacion(true)
        } else {
            ResultadoValidacion(false, "Cédula inválida. Debe tener entre 6 y 8 dígitos (ej. V12345678).")
        }

    private fun validarRifInterno(rif: String): ResultadoValidacion {
        if (!regexRif.matches(rif)) {
            return ResultadoValidacion(
                false,
                "RIF inválido. Formato esperado: letra (V/E/J/P/G) + 9 dígitos (ej. V123456781).",
            )
        }
        val tipoValor = tipoRifValor[rif[0]]
            ?: return ResultadoValidacion(false, "Tipo de RIF no reconocido. Use V, E, J, P o G.")
        val cuerpo = rif.substring(1, 9) // 8 dígitos centrales, sin contar el último
        val verificador = rif[9].digitToInt()

        val sumaCuerpo = cuerpo.mapIndexed { i, c -> c.digitToInt() * pesosRif[i] }.sum()
        val sumaTotal = tipoValor * 4 + sumaCuerpo
        // Example: V123456781 gives 1*4 + 138 = 142, 142 % 11 = 10, 11 - 10 = 1, which matches the
        // last digit.
        val resto = 11 - (sumaTotal % 11)
        // resto is always 1 to 11, and both 10 and 11 map to check digit 0.
        val verificadorCalculado = if (resto >= 10) 0 else resto

        return if (verificadorCalculado == verificador) {
            ResultadoValidacion(true)
        } else {
            ResultadoValidacion(false, "RIF inválido: el dígito verificador no coincide.")
        }
    }
}
