/*
 * A no-argument callback that forwards each invocation to the view model's cargar.
 */
package com.jalritix.app.ui.empresa

internal class CargarAction(
    private val viewModel: EmpresaViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cargar()
    }
}
