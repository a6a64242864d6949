/*
 * Checks the retention form's pure rules with plain JUnit, with no Android runner. It covers the
 * amounts RetencionFormUiState derives live from typed text, and the fortnight and amount limits
 * on credit and debit notes. It also covers how read document numbers, affected invoices and
 * provider RIFs are matched, and how amounts are written back into fields.
 */
package com.jalritix.app.ui.retencion

import com.jalritix.app.domain.model.Factura
import com.jalritix.app.domain.model.Proveedor
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The form's derived values and the note/number helpers the save rests on. */
class ReglasRetencionTest {
    /**
     * The id is "f-" plus the number, so assertions can tell which invoice was chosen; total
     * defaults to 116, the cap used in the credit-note check.
     */
    private fun factura(numero: String?, fecha: String?, total: Double = 116.0) =
        Factura("f-$numero", numero, null, fecha, total, 0.0, 100.0, 16.0, 16.0)

    @Test fun totalesEnVivoDesdeElTextoEscrito() {
        val s = RetencionFormUiState(
            baseExenta = "10", baseGravada = "1000,50", montoIva = "160,08", totalFactura = "1170.58", porcentajeRetencion = "75",
        )
        // 10 + 1000.50 + 160.08 = 1170.58, with comma and point both read as decimals; 75 % of
        // 160.08 is 120.06.
        assertEquals(1170.58, s.totalCalculado, 0.0)
        assertEquals(120.06, s.ivaRetenido, 0.0)
        assertTrue(s.cuadra)
        // A difference of 0.02 between the typed and the computed total already fails the match.
        assertFalse(s.copy(totalFactura = "1170.60").cuadra)
        // The IGTF amount is part of the computed total: 1170.58 + 5 = 1175.58.
        assertTrue(s.copy(montoIgtf = "5", totalFactura = "1175,58").cuadra)
        // Text that does not parse counts as zero.
        assertEquals(0.0, s.copy(montoIva = "abc").ivaRetenido, 0.0)
    }

    @Test fun exentaTipoYAvisoDeFirma() {
        val exenta = RetencionFormUiState(baseExenta = "50", totalFactura = "50")
        assertTrue(exenta.esFacturaExenta)
        // Any taxable base or IVA, or a blank exempt base, stops the document from counting as
        // exempt.
        assertFalse(exenta.copy(baseGravada = "1").esFacturaExenta)
        assertFalse(exenta.copy(montoIva = "1").esFacturaExenta)
        assertFalse(exenta.copy(baseExenta = "").esFacturaExenta)
        assertTrue(exenta.copy(tipoDocumento = "nota_debito").esNota)
        assertFalse(exenta.copy(tipoDocumento = "nota_debito").esNotaCredito)
        assertEquals("nota de crédito", exenta.copy(tipoDocumento = "nota_credito").nombreDocumento)
        assertTrue(exenta.copy(enfasisFirmaSello = true).mostrarAvisoFirmaSello)
        assertFalse(exenta.copy(enfasisFirmaSello = true, avisoFirmaSelloDescartado = true).mostrarAvisoFirmaSello)
    }

    @Test fun laNotaVaEnLaQuincenaDeSuFacturaYNoLaExcede() {
        // A note dated 20 May against an invoice of 10 May falls outside the first fortnight (1 to
        // 15 May), so the warning names that range.
        val nota = RetencionFormUiState(tipoDocumento = "nota_credito", fecha = LocalDate.of(2026, 5, 20))
        val afectada = factura("A-1", "2026-05-10")
        assertEquals(
            "La fecha de la nota debe estar en la quincena de la factura afectada (01/05/2026 al 15/05/2026): " +
                "el SENIAT rechaza el TXT si la nota se declara en otra quincena.",
            nota.copy(facturaAfectada = afectada).avisoQuincenaNota,
        )
        // The 15th is still inside the invoice's fortnight, so no warning; a plain factura never
        // gets one.
        assertNull(nota.copy(facturaAfectada = afectada, fecha = LocalDate.of(2026, 5, 15)).avisoQuincenaNota)
        assertNull(nota.copy(tipoDocumento = "factura", facturaAfectada = afectada).avisoQuincenaNota)
        // A date not in ISO form ("10/05/2026") is treated as if the invoice had no date.
        assertTrue(validarQuincenaNota(nota.fecha, factura("A-1", "10/05/2026"))!!.contains("no tiene fecha registrada"))
        val dia = LocalDate.of(2026, 5, 10)
        // A note without an affected invoice is refused; a credit note may reach the invoice total
        // of 116 but not 116.01.
        assertEquals("Selecciona la factura afectada por la nota.", validarNota("nota_debito", null, 1.0, dia))
        assertEquals(
            "El total de la nota de crédito no puede exceder el total de la factura afectada (116).",
            validarNota("nota_credito", afectada, 116.01, dia),
        )
        assertNull(validarNota("nota_credito", afectada, 116.0, dia))
        // Debit notes are not capped by the invoice total, and a factura needs no affected
        // invoice.
        assertNull(validarNota("nota_debito", afectada, 500.0, dia))
        assertNull(validarNota("factura", null, 500.0, dia))
    }

    @Test fun numerosLeidosYEmparejamientos() {
        // Separators, leading words and leading zeros of the number are dropped and letters kept;
        // "A-000" keeps one zero, so the result is not empty.
        assertEquals("A123", numeroDocumentoCanonico("A-00123"))
        assertEquals("A21000605", numeroDocumentoCanonico("Serie A 21000605"))
        assertEquals("A0", numeroDocumentoCanonico("A-000"))
        assertEquals("ABC", numeroDocumentoCanonico("ABC"))
        val candidatas = listOf(factura("A-0077", null), factura("B-77", null), factura("0078", null))
        // Case is ignored and leading zeros dropped, so "a77" picks A-0077 but not B-77, and "78"
        // picks 0078.
        assertEquals("f-A-0077", elegirAfectada(candidatas, "a77")?.id)
        assertEquals("f-0078", elegirAfectada(candidatas, "78")?.id)
        // Two candidates reduce to A77, so the choice is ambiguous and none is returned; input
        // with no characters left after cleaning also matches none.
        assertNull(elegirAfectada(candidatas + factura("A77", null), "A-77"))
        assertNull(elegirAfectada(candidatas, " - "))
        val provs = listOf(Proveedor("p1", "e", "J-12345678-4", "Uno", null), Proveedor("p2", "e", "", "Dos", null))
        // Case, spaces and dashes are ignored when matching the RIF; blank input matches nothing,
        // not even p2's empty RIF.
        assertEquals("p1", emparejarProveedorId("j 12345678 4", provs))
        assertNull(emparejarProveedorId(" ", provs))
        // No warning when the detected type matches the chosen one or when nothing was detected.
        assertNull(avisoTipoDetectado("factura", "nota_credito"))
        assertNull(avisoTipoDetectado("nota_credito", ""))
        assertTrue(avisoTipoDetectado("nota_credito", "factura")!!.startsWith("La foto parece una factura, no una nota de crédito."))
        assertTrue(avisoTipoDetectado("nota_debito", "recibo")!!.startsWith("La foto parece otro tipo de documento"))
        assertEquals("", 0.0.aCampo())
        assertEquals("2.68", 2.675.aCampo()) // half a cent, stored as 2.67499…
        // A trailing zero is dropped: 1234.5 is written without a second decimal, and zero becomes
        // an empty field.
        assertEquals("1234.5", 1234.5.aCampo())
    }
}
