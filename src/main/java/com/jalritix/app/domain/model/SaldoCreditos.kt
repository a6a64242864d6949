package com.jalritix.app.domain.model

/**
 * Saldo can be negative; sinCreditos treats zero and below alike as exhausted.
 */
data class SaldoCreditos(
    val saldo: Int,
    val trial: Boolean
) {
    /** Indica si no quedan créditos (saldo menor o igual a cero). */
    val sinCreditos: Boolean get() = saldo <= 0
}
