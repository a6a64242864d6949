/*
 * Holds the one-time-code screen's input, loading state, messages and resend countdown.
 */
package com.jalritix.app.ui.auth

data class OtpUiState(
    val email: String = "",
    val code: String = "",
    val isLoading: Boolean = false,
    val codeError: String? = null,
    val error: String? = null,
    val info: String? = null,
    val authenticated: Boolean = false,
    val resendSeconds: Int = 0
) {
    /**
     * Resending needs an idle screen and a countdown at zero.
     */
    val canResend: Boolean get() = !isLoading && resendSeconds == 0
}
