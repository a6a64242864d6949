/*
 * Forwards each change of the terms checkbox to the view model's onAceptaTerminosChange.
 */
package com.jalritix.app.ui.auth

internal class TermsAcceptedHandler(
    private val viewModel: LoginViewModel
) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        viewModel.onAceptaTerminosChange(accepted)
    }
}
