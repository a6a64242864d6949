/*
 * Drives a sign-in and sign-up form: each field setter writes into one immutable state held in a
 * StateFlow and clears that field's error and the general error. submit first validates a snapshot
 * of the state, writing per-field errors and a focus request on failure, then calls either login
 * or registrar on a coroutine. Outcomes come back as flags the screen reacts to: authenticated, an
 * email to open code verification for, or an error message. The screen clears the one-shot focus
 * and navigation requests through onFocusHandled and onOtpNavigationHandled after acting on them.
 */
package com.jalritix.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.Constants
import com.jalritix.app.core.CorreoYaRegistradoException
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.model.OrigenAceptacion
import com.jalritix.app.domain.repository.AuthRepository
import com.jalritix.app.domain.repository.TerminosRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val terminosRepository: TerminosRepository
) : ViewModel() {

    /**
     * Every change goes through update with copy, so each emission is a new value and readers
     * never see a half-edited state.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun onNombreChange(value: String) {
        _uiState.update {
            it.copy(
                nombre = value, nombreError = null, error = null
            )
        }
    }

    fun onApellidoChange(value: String) {
        _uiState.update {
            it.copy(
                apellido = value, apellidoError = null, error = null
            )
        }
    }

    fun onEmailChange(value: String) {
        _uiState.update {
            it.copy(
                email = value, emailError = null, error = null
            )
        }
    }

    /**
     * The confirm error is cleared here too, because a mismatch depends on both passwords.
     */
    fun onPasswordChange(value: String) {
        _uiState.update {
            it.copy(
                password = value, passwordError = null, confirmPasswordError = null,
                error = null
            )
        }
    }

    fun onConfirmPasswordChange(value: String) {
        _uiState.update {
            it.copy(
                confirmPassword = value, confirmPasswordError = null, error = null
            )
        }
    }

    fun onAceptaTerminosChange(value: Boolean) {
        _uiState.update {
            it.copy(
                aceptaTerminos = value, terminosError = null, error = null
            )
        }
    }

    /**
     * Switching mode keeps name, email and password but drops the confirmation and the terms
     * checkbox, so they must be entered again.
     */
    fun toggleMode() {
        _uiState.update {
            it.copy(
                isRegister = !it.isRegister, error = null, info = null,
                nombreError = null, apellidoError = null, emailError = null,
                passwordError = null, confirmPasswordError = null, terminosError = null,
                aceptaTerminos = false, confirmPassword = ""
            )
        }
    }

    /**
     * The focus request is one-shot: the screen resets it to NONE after moving focus so it is not
     * applied again on the next collection.
     */
    fun onFocusHandled() {
        _uiState.update { it.copy(shouldFocusField = LoginField.NONE) }
    }

    /**
     * Setting the email back to null stops the screen from opening verification a second time.
     */
    fun onOtpNavigationHandled() {
        _uiState.update { it.copy(openOtpForEmail = null) }
    }

    fun submit() {
        // Reads a snapshot once; the request below uses these values even if the user edits fields
        // while it runs.
        val state = _uiState.value
        if (!validateCredentials(state)) return

        // Loading is set before the launch so the screen shows it straight away, before the
        // repository call suspends.
        _uiState.update { it.copy(isLoading = true, error = null, info = null) }
        viewModelScope.launch {
            // Only the email is trimmed; the password is sent exactly as typed.
            val email = state.email.trim()
            if (state.isRegister) {
                // A registration that returns loggedIn records the terms consent and
                // authenticates; otherwise the account still needs email verification.
                authRepository.registrar(email, state.password, state.nombre, state.apellido).fold(
                    onSuccess = { registro ->
                        if (registro.loggedIn) {
                            // Registro completo con sesión: se registra el consentimiento
                            // del texto visible en esta app.
                            terminosRepository.registrarAceptacion(
                                Constants.VERSION_TERMINOS,
                                OrigenAceptacion.REGISTRO
                            )
                            _uiState.update { it.copy(isLoading = false, authenticated = true) }
                        } else {
                            // Cuenta creada pero sin sesión: se envía al usuario a
                            // verificar su correo.
                            _uiState.update {
                                it.copy(isLoading = false, openOtpForEmail = email)
                            }
                        }
                    },
                    onFailure = { e ->
                        val emailYaRegistrado = e is CorreoYaRegistradoException
                        _uiState.update {
                            // An already-registered email is shown as a field error on the email
                            // with focus moved there, while the general error is left as it was;
                            // any other failure becomes the general message.
                            it.copy(
                                isLoading = false,
                                error = if (emailYaRegistrado) {
                                    it.error
                                } else {
                                    e.toUserMessage()
                                },
                                emailError = if (emailYaRegistrado) e.message else it.emailError,
                                shouldFocusField = if (emailYaRegistrado) {
                                    LoginField.EMAIL
                                } else {
                                    it.shouldFocusField
                                },
                                focusNonce = if (emailYaRegistrado) {
                                    // Bumping the nonce makes the state unequal to the previous
                                    // one, so the focus request is emitted even if EMAIL was
                                    // already the requested field.
                                    it.focusNonce + 1
                                } else {
                                    it.focusNonce
                                }
                            )
                        }
                    }
                )
            } else {
                authRepository.login(email, state.password).fold(
                    onSuccess = {
                        _uiState.update { it.copy(isLoading = false, authenticated = true) }
                    },
                    onFailure = { e ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = e.toUserMessage()
                            )
                        }
                    }
                )
            }
        }
    }

    /**
     * Returns true only when all checks pass; otherwise it writes every error at once and requests
     * focus on the first invalid field in screen order.
     */
    private fun validateCredentials(state: LoginUiState): Boolean {
        val nombreError = if (state.isRegister && state.nombre.isBlank()) {
            "Ingresa tu nombre."
        } else {
            null
        }
        val apellidoError = if (state.isRegister && state.apellido.isBlank()) {
            "Ingresa tu apellido."
        } else {
            null
        }
        val emailError = if (!isValidEmail(state.email)) "Ingresa un correo válido." else null
        // Length is counted on the untrimmed password: "12345" fails, "123456" passes.
        val passwordError = if (state.password.length < MIN_PASSWORD) {
            "La contraseña debe tener al menos 6 caracteres."
        } else {
            null
        }
        // Blankness is checked before equality, so an empty confirmation shows "Confirma tu
        // contraseña." rather than the mismatch message.
        val confirmPasswordError = when {
            !state.isRegister -> null
            state.confirmPassword.isBlank() -> "Confirma tu contraseña."
            state.confirmPassword != state.password -> "Las contraseñas no coinciden."
            else -> null
        }
        val terminosError = if (state.isRegister && !state.aceptaTerminos) {
            "Debes aceptar los Términos y Condiciones para crear tu cuenta."
        } else {
            null
        }

        if (
            nombreError != null || apellidoError != null || emailError != null ||
            passwordError != null || confirmPasswordError != null || terminosError != null
        ) {
            // The terms checkbox has no focus target: if only the terms are missing, focus is NONE
            // but the error is still shown.
            val firstInvalidField = when {
                nombreError != null -> LoginField.NOMBRE
                apellidoError != null -> LoginField.APELLIDO
                emailError != null -> LoginField.EMAIL
                passwordError != null -> LoginField.PASSWORD
                confirmPasswordError != null -> LoginField.CONFIRM_PASSWORD
                else -> LoginField.NONE
            }
            _uiState.update {
                it.copy(
                    nombreError = nombreError,
                    apellidoError = apellidoError,
                    emailError = emailError,
                    passwordError = passwordError,
                    confirmPasswordError = confirmPasswordError,
                    terminosError = terminosError,
                    shouldFocusField = firstInvalidField,
                    focusNonce = it.focusNonce + 1
                )
            }
            return false
        }
        return true
    }

    private fun isValidEmail(email: String): Boolean {
        val normalized = email.trim()
        return normalized.isNotBlank() && normalized.contains("@") && normalized.contains(".")
    }

    private companion object {
        const val MIN_PASSWORD = 6
    }
}
