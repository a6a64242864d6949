/*
 * A no-argument callback that forwards each invocation to the view model's unirse.
 */
package com.jalritix.app.ui.empresa

internal class UnirseAction(
    private val viewModel: EmpresaViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.unirse()
    }
}
