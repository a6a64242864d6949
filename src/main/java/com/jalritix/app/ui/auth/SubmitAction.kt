/*
 * Calls the view model's submit when invoked as a no-argument action.
 */
package com.jalritix.app.ui.auth

internal class SubmitAction(
    private val viewModel: LoginViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}
