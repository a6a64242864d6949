/*
 * Holds a package's base, iva, igtf and totalUsd amounts as BigDecimal values.
 */
package com.jalritix.app.domain.calc

import java.math.BigDecimal

data class TotalPaquete(
    val base: BigDecimal,
    val iva: BigDecimal,
    val igtf: BigDecimal,
    val totalUsd: BigDecimal,
)
