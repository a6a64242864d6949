/*
 * Checks the pure calculation rules with literal inputs and exact expected values: VAT withholding
 * and cent rounding, the total and balance check, half-month periods, the issue date check, the
 * 14-digit voucher number, package totals per payment method, and the dollar to bolívar
 * conversion. Each "today" is passed in as an argument, so no result depends on the system clock.
 */
package com.jalritix.app.domain.calc

import com.jalritix.app.domain.model.TasaBcv
import java.math.BigDecimal
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Reglas de domain/calc: retención, quincenas, numeración, total de paquete y conversión a Bs. */
class ReglasCalculoTest {
    /**
     * Short alias so the assertions read c.ivaRetenido(...); CalculoRetencion is used as an object
     * and no instance is built.
     */
    private val c = CalculoRetencion
    /**
     * Parses ISO yyyy-MM-dd text, so a malformed literal throws and fails the test instead of
     * asserting a wrong date.
     */
    private fun d(s: String) = LocalDate.parse(s)

    @Test fun ivaRetenidoTotalYCuadre() {
        // Withheld VAT is the tax times the percentage, 1000 × 75 % = 750; a delta of 0.0 demands
        // exact Double equality with the cent value.
        assertEquals(750.0, c.ivaRetenido(1000.0, 75.0), 0.0)
        assertEquals(925.92, c.ivaRetenido(1234.56, 75.0), 0.0)
        // Rounding is half-up at the half cent: 0.125 becomes 0.13, not 0.12.
        assertEquals(0.13, c.redondear(0.125), 0.0)
        assertEquals(2.68, c.redondear(2.675), 0.0) // half a cent, stored as 2.67499…
        assertEquals(75.35, c.ivaRetenido(100.46, 75.0), 0.0) // 75.345, a Double product gives 75.34499…
        // Every amount passed in is summed: 10 + 90 + 14.4 + 2.1 = 116.5.
        assertEquals(116.5, c.totalCalculado(10.0, 90.0, 14.4, 2.1), 0.0)
        // A declared total half a cent above the computed 116.5 still balances.
        assertTrue(c.cuadra(116.505, 10.0, 90.0, 14.4, 2.1))
        assertTrue(c.cuadra(116.01, 0.0, 100.0, 16.0)) // one cent off, a Double difference of 0.0100000000000051
        assertFalse(c.cuadra(116.52, 10.0, 90.0, 14.4, 2.1))
        // Without the 2.1 the sum is 114.4, two units below the declared 116.5.
        assertFalse(c.cuadra(116.5, 10.0, 90.0, 14.4)) // sin IGTF no cuadra
    }

    @Test fun quincenasYPeriodo() {
        // The period is year and month as yyyyMM, and the last day of the month still belongs to
        // that month.
        assertEquals("202605", c.periodo(d("2026-05-31")))
        assertEquals(1, c.quincena(d("2026-05-15")))
        // The first half ends on the 15th and the second starts on the 16th.
        assertEquals(2, c.quincena(d("2026-05-16")))
        // The second half ends on the month's last day, which in leap February 2024 is the 29th.
        assertEquals(d("2024-02-29"), c.finDeQuincena(d("2024-02-20")))
        assertEquals(d("2026-05-15"), c.finDeQuincena(d("2026-05-01")))
        assertEquals(d("2026-05-16"), c.inicioDeQuincena(d("2026-05-31")))
        assertTrue(c.mismaQuincena(d("2026-05-16"), d("2026-05-31")))
        // The same day number in different months is not the same half.
        assertFalse(c.mismaQuincena(d("2026-05-05"), d("2026-06-05")))
        // Adjacent days across the 15/16 boundary fall into different halves.
        assertFalse(c.mismaQuincena(d("2026-05-15"), d("2026-05-16")))
    }

    @Test fun fechaDeEmision() {
        val hoy = d("2026-05-20")
        // The 21st is both after today (20th) and before the invoice date (25th); the future
        // message is returned, so that check runs first.
        assertEquals("La fecha de emisión no puede ser futura.", c.validarFechaEmision(d("2026-05-21"), d("2026-05-25"), hoy))
        assertEquals(
            "La fecha de emisión no puede ser anterior a la fecha de la factura.",
            c.validarFechaEmision(d("2026-05-09"), d("2026-05-10"), hoy),
        )
        // A null result means valid, and an issue date equal to the invoice date is accepted.
        assertNull(c.validarFechaEmision(d("2026-05-10"), d("2026-05-10"), hoy))
        // With no invoice date the comparison against it is skipped, and an issue date equal to
        // today is not future.
        assertNull(c.validarFechaEmision(hoy, null, hoy))
    }

    @Test fun numeroDeComprobante() {
        val mayo = d("2026-05-10")
        // The first six digits are replaced by the issue period and the eight-digit correlative is
        // kept: 202604|00000123 becomes 202605|00000123.
        assertEquals("20260500000123", c.sincronizarPeriodoComprobante("20260400000123", mayo))
        // A number that is not 14 digits is returned unchanged.
        assertEquals("123", c.sincronizarPeriodoComprobante("123", mayo))
        // When the prefix matches the month, the last eight digits give the minimum: 00000042 is
        // 42.
        assertEquals(42, c.correlativoMinimo("20260500000042", mayo))
        // A last number from another month restarts the count at 1.
        assertEquals(1, c.correlativoMinimo("20260400000042", mayo))
        assertEquals(1, c.correlativoMinimo(null, mayo))
        // Thirteen digits fail the length rule, and on the next line a letter among 14 characters
        // fails it too.
        assertTrue(c.validarNumeroComprobante("2026050000012", mayo)!!.startsWith("El número de comprobante debe tener 14"))
        assertTrue(c.validarNumeroComprobante("202605000001a2", mayo)!!.startsWith("El número de comprobante debe tener 14"))
        // The third argument is the minimum correlative; the wrong 202604 prefix is reported
        // before the minimum is compared.
        assertEquals(
            "Los primeros 6 dígitos deben ser el año y mes de emisión (202605).",
            c.validarNumeroComprobante("20260400000050", mayo, 42),
        )
        // 41 is below the minimum 42, and the message rebuilds the minimum as the period plus 42
        // zero-padded to eight digits.
        assertEquals(
            "El número no puede retroceder: el mínimo disponible para este mes es 20260500000042.",
            c.validarNumeroComprobante("20260500000041", mayo, 42),
        )
        assertNull(c.validarNumeroComprobante("20260500000042", mayo, 42))
        // Without a minimum argument, a correlative of 0 is still rejected.
        assertEquals("El correlativo inicial debe ser 1 o mayor.", c.validarNumeroComprobante("20260500000000", mayo))
    }

    @Test fun totalDePaquete() {
        // BigDecimal equality also compares scale, so every part must come back with two decimals:
        // 10.00 base, 1.60 (16 % IVA), 0.30 extra and 11.90 total on card with invoice.
        assertEquals(TotalPaquete(bd("10.00"), bd("1.60"), bd("0.30"), bd("11.90")), CalculoTotalPaquete.totalPaquete(10.0, "tarjeta", true))
        // Mobile payment and transfer add only the IVA: 10 + 1.60 = 11.60.
        assertEquals(bd("11.60"), CalculoTotalPaquete.totalPaquete(10.0, "pago_movil", true).totalUsd)
        assertEquals(bd("11.60"), CalculoTotalPaquete.totalPaquete(10.0, "transferencia", true).totalUsd)
        // Without invoice there is no IVA, and zelle adds nothing, so 19.99 stays the total.
        assertEquals(TotalPaquete(bd("19.99"), bd("0.00"), bd("0.00"), bd("19.99")), CalculoTotalPaquete.totalPaquete(19.99, "zelle", false))
        // A negative base is clamped to zero in all four parts.
        assertEquals(TotalPaquete(bd("0.00"), bd("0.00"), bd("0.00"), bd("0.00")), CalculoTotalPaquete.totalPaquete(-5.0, "zelle", true))
    }

    @Test fun conversionABolivares() {
        val hoy = d("2026-05-20")
        // 2.5 × 49.383 = 123.4575, which rounds to 123.46; a rate dated seven days before today is
        // accepted.
        assertEquals(bd("123.46"), ConversionBs.montoEnBolivares(bd("2.5"), TasaBcv(d("2026-05-13"), 49.383), hoy))
        // A rate dated eight days before today gives null.
        assertNull(ConversionBs.montoEnBolivares(bd("2.5"), TasaBcv(d("2026-05-12"), 49.383), hoy))
        assertNull(ConversionBs.montoEnBolivares(bd("2.5"), TasaBcv(hoy, 0.0), hoy))
        assertNull(ConversionBs.montoEnBolivares(bd("2.5"), null, hoy))
    }

    /**
     * Building from a String keeps the exact decimal and its scale, which the TotalPaquete
     * equality above relies on.
     */
    private fun bd(s: String) = BigDecimal(s)
}
