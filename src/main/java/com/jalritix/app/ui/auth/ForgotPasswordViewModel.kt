/*
 * Runs a two-step password recovery screen. First it checks the email and asks the repository to
 * send a code. Then it checks the code and the new password locally before asking the repository
 * to reset the password. All progress, field errors and messages live in one immutable state flow
 * that the UI observes, and each setter clears the errors tied to its field. Each successful send
 * starts a once-per-second countdown that gates resending, and reset failures are routed to a
 * field or to the general error by comparing message text.
 */
package com.jalritix.app.ui.auth

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.AuthErrorMessages
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Recuperar Contraseña.
 *
 * Dos pasos en una sola pantalla:
 *  1) EMAIL:  el usuario indica su correo y se envía un código de recuperación.
 *  2) CODIGO: el usuario introduce el código + nueva contraseña.
 */
@HiltViewModel
class ForgotPasswordViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Changes always go through update with copy, which applies the change atomically, so the
     * countdown coroutine and request callbacks can write concurrently without losing each other's
     * fields.
     */
    private val _uiState = MutableStateFlow(ForgotPasswordUiState())
    val uiState: StateFlow<ForgotPasswordUiState> = _uiState.asStateFlow()

    /**
     * Keeps the running countdown so that a new send can cancel it first; otherwise two loops
     * would both decrement resendSeconds.
     */
    private var countdownJob: Job? = null

    // --- Actualización de campos ---------------------------------------------------

    fun onEmailChange(value: String) =
        _uiState.update { it.copy(email = value, emailError = null, error = null) }

    fun onCodeChange(value: String) =
        _uiState.update {
            // Keeps only digits and truncates to CODE_LENGTH, so pasting "1234-5678-9" stores
            // "12345678".
            it.copy(
                code = value.filter { c -> c.isDigit() }.take(CODE_LENGTH),
                codeError = null,
                error = null
            )
        }

    fun onPasswordChange(value: String) =
        _uiState.update {
            // The confirmation error is cleared too, because changing the password can turn a
            // mismatch into a match.
            it.copy(password = value, passwordError = null, confirmPasswordError = null, error = null)
        }

    fun onConfirmPasswordChange(value: String) =
        _uiState.update { it.copy(confirmPassword = value, confirmPasswordError = null, error = null) }

    // --- Paso 1: solicitar el código -----------------------------------------------

    fun enviarCodigo() {
        val email = _uiState.value.email
        // A failed check only sets emailError and returns, so no request is made and the step
        // stays unchanged.
        if (!isValidEmail(email)) {
            _uiState.update { it.copy(emailError = "Ingresa un correo válido.") }
            return
        }
        // isLoading is set before the coroutine starts, and every success or failure path resets
        // it to false.
        _uiState.update { it.copy(isLoading = true, error = null, info = null) }
        viewModelScope.launch {
            authRepository.recuperarPassword(email)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            step = ForgotStep.CODIGO,
                            info = "Te enviamos un código a tu correo."
                        )
                    }
                    // The countdown starts only after a successful send, so a failed request
                    // leaves resending ungated.
                    startResendCountdown()
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, error = e.toUserMessage()) }
                }
        }
    }

    // --- Paso 2: restablecer la contraseña -----------------------------------------

    fun restablecer() {
        val s = _uiState.value
        // For example, a 7-digit code fails here, because onCodeChange caps the code at 8 and this
        // check requires the full 8.
        val codeError = if (s.code.length < CODE_LENGTH) "Ingresa el código de $CODE_LENGTH dígitos." else null
        val passwordError = if (s.password.length < MIN_PASSWORD) {
            "La contraseña debe tener al menos $MIN_PASSWORD caracteres."
        } else null
        // The blank check comes first, so an empty confirmation shows the prompt rather than the
        // mismatch message.
        val confirmError = when {
            s.confirmPassword.isBlank() -> "Confirma tu contraseña."
            s.confirmPassword != s.password -> "Las contraseñas no coinciden."
            else -> null
        }
        // All three errors are written together, so fields that now pass get null and lose stale
        // messages.
        if (codeError != null || passwordError != null || confirmError != null) {
            _uiState.update {
                it.copy(codeError = codeError, passwordError = passwordError, confirmPasswordError = confirmError)
            }
            return
        }

        _uiState.update { it.copy(isLoading = true, error = null, info = null) }
        viewModelScope.launch {
            // Sends the snapshot taken before validation, so edits typed while the request is in
            // flight are not included.
            authRepository.restablecerPassword(s.email, s.code, s.password)
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, passwordReset = true) }
                }
                .onFailure { e ->
                    val msg = e.toUserMessage()
                    // Routing relies on exact equality with the text from toUserMessage(). If that
                    // wording changes, these errors fall through to error instead of the
                    // field.
                    _uiState.update {
                        when {
                            // Código expirado/inválido: se muestra junto al campo del código.
                            msg == AuthErrorMessages.CODIGO_INVALIDO ->
                                it.copy(isLoading = false, codeError = msg)
                            // Contraseña débil o igual a la anterior: error del campo.
                            msg == AuthErrorMessages.PASSWORD_DEBIL ||
                                msg == AuthErrorMessages.MISMA_PASSWORD ->
                                it.copy(isLoading = false, passwordError = msg)
                            else -> it.copy(isLoading = false, error = msg)
                        }
                    }
                }
        }
    }

    // --- Reenvío del código --------------------------------------------------------

    fun reenviarCodigo() {
        val s = _uiState.value
        // When the state reports that resending is not allowed, this returns with no state change
        // and no request.
        if (!s.canResend) return
        _uiState.update { it.copy(isLoading = true, error = null, info = null) }
        viewModelScope.launch {
            authRepository.recuperarPassword(s.email)
                .onSuccess {
                    _uiState.update {
                        it.copy(isLoading = false, info = "Te reenviamos un nuevo código.")
                    }
                    startResendCountdown()
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, error = e.toUserMessage()) }
                }
        }
    }

    private fun startResendCountdown() {
        // Cancelling first makes a resend restart the countdown at the full value instead of
        // running a second loop.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            _uiState.update { it.copy(resendSeconds = RESEND_COOLDOWN_SECONDS) }
            // The condition rereads the live state, so starting from 60 the loop ends after 60
            // ticks of one second at zero.
            while (_uiState.value.resendSeconds > 0) {
                delay(1000)
                _uiState.update { it.copy(resendSeconds = it.resendSeconds - 1) }
            }
        }
    }

    private fun isValidEmail(email: String): Boolean {
        val e = email.trim()
        // The email is trimmed and must contain both "@" and "." anywhere, in any order.
        return e.isNotBlank() && e.contains("@") && e.contains(".")
    }

    private companion object {
        const val MIN_PASSWORD = 6
        /**
         * This one value drives both the digit cap in onCodeChange and the length check in
         * restablecer.
         */
        const val CODE_LENGTH = 8
        const val RESEND_COOLDOWN_SECONDS = 60
    }
}
