/*
 * Zero-argument callback that runs viewModel.anular each time it is invoked.
 */
package com.jalritix.app.ui.historial

internal class AnularDialogAnularAction(
    private val viewModel: HistorialViewModel
) : Function0<Unit> {

    override fun invoke() {
        viewModel.anular()
    }
}
