/*
 * Wraps the save-receipt call in a no-argument function so it can serve as a click handler.
 */
package com.jalritix.app.ui.creditos

private class GuardarComprobanteAction(
    private val viewModel: PagoDetalleViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.guardarComprobante()
    }
}
