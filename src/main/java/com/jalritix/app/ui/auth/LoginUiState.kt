package com.jalritix.app.ui.auth

/** Estado del formulario de inicio de sesión y registro (una sola pantalla, dos modos). */
data class LoginUiState(
    val isRegister: Boolean = false,
    val nombre: String = "",
    val apellido: String = "",
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val aceptaTerminos: Boolean = false,
    val isLoading: Boolean = false,
    val nombreError: String? = null,
    val apellidoError: String? = null,
    val emailError: String? = null,
    val passwordError: String? = null,
    val confirmPasswordError: String? = null,
    val terminosError: String? = null,
    val error: String? = null,
    val info: String? = null,
    /** Campo que debe recibir el foco; [focusNonce] cambia en cada petición. */
    val shouldFocusField: LoginField = LoginField.NONE,
    val focusNonce: Int = 0,
    /** Correo a verificar con código: la pantalla navega una vez y lo limpia. */
    val openOtpForEmail: String? = null,
    val authenticated: Boolean = false
)
