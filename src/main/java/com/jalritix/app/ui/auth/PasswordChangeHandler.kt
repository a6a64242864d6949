/*
 * Forwards each password text edit to the view model's onPasswordChange.
 */
package com.jalritix.app.ui.auth

internal class PasswordChangeHandler(
    private val viewModel: LoginViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onPasswordChange(value)
    }
}
