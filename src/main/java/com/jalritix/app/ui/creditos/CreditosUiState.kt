/*
 * Holds immutable state for the credits screen. It starts as loading, with no balance, packages or
 * payments, and works out each package's savings against a base price per credit.
 */
package com.jalritix.app.ui.creditos

import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.domain.model.PaqueteCreditos
import com.jalritix.app.domain.model.SaldoCreditos

data class CreditosUiState(
    val isLoading: Boolean = true,
    val empresaId: String = "",
    val saldo: SaldoCreditos? = null,
    val paquetes: List<PaqueteCreditos> = emptyList(),
    val precioBasePorCredito: Double? = null,
    val pagos: List<PagoReportado> = emptyList(),
    val esAdmin: Boolean = false,
    val loadError: String? = null,
) {
    /** Ahorro en USD vs. comprar créditos sueltos; null si < 0.5. */
    fun ahorroUsd(paquete: PaqueteCreditos): Double? {
        // With no base price there is nothing to compare against, so no savings are shown.
        val base = precioBasePorCredito ?: return null
        val ahorro = paquete.creditos * base - paquete.precioUsd
        // Example: 100 credits at a 0.10 base and price 8 gives 2.0; at price 9.6 the 0.4 saving
        // falls under the cutoff and becomes null.
        return if (ahorro >= 0.5) ahorro else null
    }
}
