/*
 * Zero-argument callback that forwards each invocation to viewModel.cerrarAnular and does nothing
 * else.
 */
package com.jalritix.app.ui.historial

internal class AnularDialogCerrarAction(
    private val viewModel: HistorialViewModel
) : Function0<Unit> {

    override fun invoke() {
        viewModel.cerrarAnular()
    }
}
