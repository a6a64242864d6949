package com.jalritix.app.ui.auth

/** Estado de la recuperación de contraseña (dos pasos: [ForgotStep]). */
data class ForgotPasswordUiState(
    val step: ForgotStep = ForgotStep.EMAIL,
    val email: String = "",
    val code: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val emailError: String? = null,
    val codeError: String? = null,
    val passwordError: String? = null,
    val confirmPasswordError: String? = null,
    val error: String? = null,
    val info: String? = null,
    val passwordReset: Boolean = false,
    val resendSeconds: Int = 0
) {
    /** Reenviar exige la cuenta atrás en 0 y ninguna petición en curso. */
    val canResend: Boolean get() = !isLoading && resendSeconds == 0
}
