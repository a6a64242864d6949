/*
 * Calls the view model's toggleMode when invoked as a no-argument action.
 */
package com.jalritix.app.ui.auth

internal class ToggleModeAction(
    private val viewModel: LoginViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleMode()
    }
}
