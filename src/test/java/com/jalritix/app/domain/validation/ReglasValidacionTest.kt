/*
 * Checks document normalization, cédula and RIF validation with the check digit, and
 * VerificadorReceptor's three outcomes when a read RIF or name is compared with the company's.
 * Inputs mix case, dashes, dots and spaces to show which differences are ignored.
 */
package com.jalritix.app.domain.validation

import com.jalritix.app.domain.model.TipoDocumento
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Reglas de domain/validation: cédula, RIF con dígito verificador y verificación del receptor. */
class ReglasValidacionTest {
    private val v = ValidadorDocumento

    @Test fun cedulaYRif() {
        // Normalization uppercases and removes spaces, dashes and dots.
        assertEquals("V12345678", v.normalizar(" v-12.345 678 "))
        assertTrue(v.validar(TipoDocumento.CEDULA, "V-12.345.678").valido)
        // A cédula without a letter is accepted with six digits.
        assertTrue(v.validar(TipoDocumento.CEDULA, "123456").valido)
        assertFalse(v.validar(TipoDocumento.CEDULA, "J12345678").valido)
        // Input made only of separators normalizes to empty and gets the required message.
        assertEquals("El número de documento es obligatorio.", v.validar(TipoDocumento.RIF, " - ").mensaje)
        // Each of the letters V, J, G, E and P passes with its correct check digit, with or
        // without dashes.
        listOf("V123456781", "J-12345678-4", "G200000007", "E876543217", "P111111117", "V000000007")
            .forEach { assertTrue(it, v.validar(TipoDocumento.RIF, it).valido) }
        // The same digits as J-12345678-4 with a 5 at the end fail only on the check digit.
        assertEquals("RIF inválido: el dígito verificador no coincide.", v.validarRif("J123456785").mensaje)
        // An unknown letter is reported as a format error before any check digit is computed.
        assertTrue(v.validarRif("X123456781").mensaje!!.startsWith("RIF inválido. Formato esperado"))
        assertFalse(v.validarRif("12345678").valido)
        assertEquals("El RIF es obligatorio.", v.validarRif("").mensaje)
    }

    @Test fun receptorPorRif() {
        val r = VerificadorReceptor
        // A read RIF without a check digit and a company RIF with one still match on the number,
        // ignoring case.
        assertEquals(ResultadoReceptor.Coincide, r.verificar("V-12345678-1", "X", "12345678", ""))
        assertEquals(ResultadoReceptor.Coincide, r.verificar("V123456781", "X", "v12345678", ""))
        // Leading zeros are ignored: J000123456 matches J123456.
        assertEquals(ResultadoReceptor.Coincide, r.verificar("J000123456", "X", "J123456", ""))
        // A mismatch returns the read RIF normalized and the read name trimmed.
        assertEquals(
            ResultadoReceptor.NoCoincide("J123456784", "Otra C.A."),
            r.verificar("J300000001", "Mi Empresa", "j-12345678-4", " Otra C.A. "),
        )
        // A company without RIF cannot confirm the reader's id.
        assertEquals(ResultadoReceptor.NoCoincide("V12345678", ""), r.verificar("", "Mi Empresa", "V-12345678", ""))
    }

    @Test fun receptorPorNombre() {
        val r = VerificadorReceptor
        // Names match ignoring case, accents, ñ versus n, and punctuation.
        assertEquals(ResultadoReceptor.Coincide, r.verificar("J300000001", "Inversiones Ñandú, C.A.", "", "INVERSIONES NANDU CA"))
        assertEquals(ResultadoReceptor.Coincide, r.verificar("J300000001", "Acme", "", "Grupo Acme Venezuela"))
        // Two shared words out of three match, while the next case shares only "Alfa" and does
        // not.
        assertEquals(ResultadoReceptor.Coincide, r.verificar("J300000001", "Alfa Beta Gamma", "", "Gamma Beta Omega"))
        assertEquals(
            ResultadoReceptor.NoCoincide("", "Alfa Omega Sigma"),
            r.verificar("J300000001", "Alfa Beta Gamma", "", "Alfa Omega Sigma"),
        )
        // With no RIF read and a name made only of "C.A.", "de", "la" and "S.A.", the result is
        // SinDatos, not NoCoincide.
        assertEquals(ResultadoReceptor.SinDatos, r.verificar("J300000001", "Acme", "", "C.A. de la S.A."))
    }
}
