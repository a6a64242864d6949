/*
 * Computes a package payment's price, IVA, IGTF and total in BigDecimal, all at two decimals.
 */
package com.jalritix.app.domain.calc

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Cálculo local del total de un pago de paquete: IVA 16% si factura,
 * IGTF 3% salvo que el método pague en bolívares (pago_movil, transferencia).
 */
object CalculoTotalPaquete {
    val ALICUOTA_IVA = BigDecimal("0.16")
    val ALICUOTA_IGTF = BigDecimal("0.03")
    private val METODOS_EN_BOLIVARES = setOf("pago_movil", "transferencia")

    fun totalPaquete(precioUsd: Double, metodo: String, conFactura: Boolean): TotalPaquete {
        // The Double goes through its shortest text, so 19.995 stays 19.995 and rounds half-up to
        // 20.00.
        val precio = BigDecimal(precioUsd.toString()).setScale(2, RoundingMode.HALF_UP)
        // A zero or negative price gives all zeros, with max clamping a negative price to 0.00.
        if (precio <= BigDecimal.ZERO) {
            val zero = BigDecimal.ZERO.setScale(2)
            return TotalPaquete(precio.max(zero), zero, zero, precio.max(zero))
        }
        if (!conFactura) {
            val zero = BigDecimal.ZERO.setScale(2)
            return TotalPaquete(precio, zero, zero, precio)
        }
        // For 10.00 paid by card, IVA is 1.60, IGTF is 0.30 and the total is 11.90. Paid by
        // pago_movil, IGTF is 0.00 and the total is 11.60.
        val iva = precio.multiply(ALICUOTA_IVA).setScale(2, RoundingMode.HALF_UP)
        val igtf = if (metodo in METODOS_EN_BOLIVARES) BigDecimal.ZERO.setScale(2)
        else precio.multiply(ALICUOTA_IGTF).setScale(2, RoundingMode.HALF_UP)
        val total = precio.add(iva).add(igtf)
        return TotalPaquete(precio, iva, igtf, total)
    }
}
