package com.jalritix.app.domain.validation

import java.text.Normalizer

/**
 * Verifica que el receptor (RIF o nombre del cliente) corresponda a la empresa.
 */
object VerificadorReceptor {

    /** Patrón laxo para identificadores fiscales (RIF/cédula), con o sin prefijo. */
    private val regexRifLaxo = Regex("^[VEJPG]?\\d{6,9}$")

    /** Sufijos societarios y conectores que no aportan al match de nombres. */
    private val sufijosSocietarios = setOf(
        "CA", "SA", "SRL", "SCS", "SCA", "RL", "COMPANIA", "ANONIMA", "SOCIEDAD",
        "RESPONSABILIDAD", "LIMITADA", "COOPERATIVA", "FIRMA", "PERSONAL",
        "SUCESION", "DE", "DEL", "LA", "EL", "LOS", "LAS", "Y", "E",
    )

    fun verificar(
        rifEmpresa: String,
        razonSocialEmpresa: String,
        rifCliente: String,
        nombreCliente: String,
    ): ResultadoReceptor {
        val rifC = ValidadorDocumento.normalizar(rifCliente)
        val nomC = nombreCliente.trim()

        // Caso A (prioritario): el cliente trae un identificador (RIF/cédula) → cruce por forma canónica.
        if (regexRifLaxo.matches(rifC)) {
            // Canonical forms make V12345678, 12345678 and V123456781 compare equal. No check
            // digit is verified here.
            return if (canonico(rifC) == canonico(ValidadorDocumento.normalizar(rifEmpresa))) {
                ResultadoReceptor.Coincide
            } else {
                ResultadoReceptor.NoCoincide(rifC, nomC)
            }
        }

        // Caso B: se compara por nombre → tolerancia por solapamiento de tokens.
        val tClienteCrudo = tokens(nomC)
        // A name with no token of two or more characters outside the suffix list cannot be
        // compared.
        if (tClienteCrudo.isEmpty()) return ResultadoReceptor.SinDatos

        val tEmpresa = tokens(razonSocialEmpresa)
        if (tEmpresa.isEmpty()) return ResultadoReceptor.SinDatos

        // Prueba de contención: uno de los nombres aparece completo dentro del otro.
        val uClienteCrudo = tClienteCrudo.joinToString("")
        val uEmpresa = tEmpresa.joinToString("")
        // Tokens are joined without spaces, so ACME matches ACME VENEZUELA.
        if (uClienteCrudo.contains(uEmpresa) || uEmpresa.contains(uClienteCrudo)) {
            return ResultadoReceptor.Coincide
        }

        // intersect yields a set, so a repeated token counts once here but fully in minLen.
        // Example: 2 shared tokens out of 3 client tokens gives 0.67, which matches.
        val interseccion = tClienteCrudo.intersect(tEmpresa).size.toDouble()
        val minLen = minOf(tClienteCrudo.size, tEmpresa.size).toDouble()
        val coincide = (interseccion / minLen) >= 0.6
        return if (coincide) ResultadoReceptor.Coincide else ResultadoReceptor.NoCoincide(rifC, nomC)
    }

    /**
     * Canoniza un RIF/cédula normalizado: `<letra><8 dígitos>` para V/E y
     * `<letra><9 dígitos>` para el resto. Sin letra inicial se asume `V`.
     */
    internal fun canonico(id: String): String {
        // An empty id (a company without RIF) is taken as V with an all-zero body.
        val letra = if (id.firstOrNull()?.isLetter() == true) id.first() else 'V'
        var cuerpo = id.dropWhile { it.isLetter() }
        if (letra == 'E' || letra == 'V') {
            // A 9-digit V/E body is read as 8 digits plus a check digit. Shorter bodies are
            // zero-padded, e.g. J12345 becomes J000012345.
            if (cuerpo.length == 9) cuerpo = cuerpo.dropLast(1) // quita el DV de 9 → 8
            cuerpo = cuerpo.padStart(8, '0')
        } else {
            cuerpo = cuerpo.padStart(9, '0')
        }
        return "$letra$cuerpo"
    }

    /** Tokeniza un nombre: mayúsculas, sin acentos ni signos, y filtra tokens no significativos. */
    private fun tokens(nombre: String): List<String> =
        Normalizer.normalize(nombre, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}"), "")
            .uppercase()
            .split(Regex("[^A-Z0-9]+"))
            .filter { it.length >= 2 && it !in sufijosSocietarios }
}
