/*
 * String callback that passes each new motivo text unchanged to viewModel.onMotivoChange.
 */
package com.jalritix.app.ui.historial

internal class AnularDialogMotivoChange(
    private val viewModel: HistorialViewModel
) : Function1<String, Unit> {

    override fun invoke(motivo: String) {
        viewModel.onMotivoChange(motivo)
    }
}
