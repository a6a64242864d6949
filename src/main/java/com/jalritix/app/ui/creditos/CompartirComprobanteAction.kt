/*
 * Wraps the share-receipt call in a no-argument function so it can serve as a click callback.
 */
package com.jalritix.app.ui.creditos

private class CompartirComprobanteAction(
    private val viewModel: PagoDetalleViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.compartirComprobante()
    }
}
