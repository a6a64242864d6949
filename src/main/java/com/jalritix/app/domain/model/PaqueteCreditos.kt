/*
 * Describes a purchasable credit package priced in USD.
 */
package com.jalritix.app.domain.model

data class PaqueteCreditos(
    val codigo: String,
    val nombre: String,
    val creditos: Int,
    val precioUsd: Double
) {

    /**
     * Non-positive creditos gives 0.0 instead of dividing; 10.0 USD over 4 credits gives 2.5.
     */
    val precioPorCredito: Double
        get() = if (creditos > 0) precioUsd / creditos else 0.0
}
