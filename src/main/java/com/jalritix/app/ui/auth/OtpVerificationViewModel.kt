/*
 * Drives the signup confirmation screen. It reads the email once from saved navigation state and
 * keeps the typed code, loading flag, messages and resend timer in one StateFlow. The code is
 * checked through AuthRepository. On success it records terms acceptance and then sets the
 * authenticated state. On failure it sends the message either under the code field or to the
 * screen. Resending is gated by a countdown that starts in init and restarts after each successful
 * resend.
 */
package com.jalritix.app.ui.auth

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.AuthErrorMessages
import com.jalritix.app.core.Constants
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.model.OrigenAceptacion
import com.jalritix.app.domain.repository.AuthRepository
import com.jalritix.app.domain.repository.TerminosRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Verifica el código de 8 dígitos de la confirmación de registro.
 * El correo llega como argumento de navegación y el código se ingresa en la pantalla.
 * Los mensajes de error se obtienen con `toUserMessage()`.
 */
@HiltViewModel
class OtpVerificationViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val terminosRepository: TerminosRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Holds the running countdown so that a restart cancels the previous loop instead of leaving
     * two loops decrementing the same counter.
     */
    private var countdownJob: Job? = null

    /**
     * Read once at construction and copied into the state, which is where submit and
     * reenviarCodigo take the email from.
     */
    private val email: String = savedStateHandle["email"] ?: ""

    private val _uiState = MutableStateFlow(OtpUiState(email = email))
    val uiState: StateFlow<OtpUiState> = _uiState.asStateFlow()

    init {
        startResendCountdown()
    }

    /**
     * Non-digits are removed before truncating, so a pasted "12-34 5678 9" becomes "12345678". Any
     * edit also clears both error messages.
     */
    fun onCodeChange(value: String) {
        // Solo dígitos, máx. 8.
        val codigo = value.filter { it.isDigit() }.take(CODE_LENGTH)
        _uiState.update { it.copy(code = codigo, codeError = null, error = null) }
    }

    fun submit() {
        val state = _uiState.value
        // Since onCodeChange caps the code at CODE_LENGTH, this check in effect requires exactly 8
        // digits.
        if (state.code.length < CODE_LENGTH) {
            _uiState.update { it.copy(codeError = "Ingresa el código de 8 dígitos.") }
            return
        }
        _uiState.update { it.copy(isLoading = true, error = null, info = null) }
        viewModelScope.launch {
            // Sends the snapshot taken before launching, so edits typed while the request is
            // pending are not included.
            authRepository.verificarCodigoRegistro(state.email, state.code)
                .onSuccess {
                    // Registro + confirmación conjunta: la versión del registro queda como
                    // aceptación versionada. Fail-open: un fallo de registro NO debe trancar
                    // al usuario que ya creó su cuenta.
                    terminosRepository.registrarAceptacion(Constants.VERSION_TERMINOS, OrigenAceptacion.REGISTRO)
                    _uiState.update { it.copy(isLoading = false, authenticated = true) }
                }
                .onFailure { error ->
                    val mensaje = error.toUserMessage()
                    _uiState.update {
                        // Código incorrecto/expirado se muestra debajo de la casilla; el resto
                        // a nivel pantalla.
                        if (mensaje == AuthErrorMessages.CODIGO_INVALIDO) {
                            it.copy(isLoading = false, codeError = mensaje)
                        } else {
                            it.copy(isLoading = false, error = mensaje)
                        }
                    }
                }
        }
    }

    fun reenviarCodigo() {
        val state = _uiState.value
        // Returns without touching state when a resend is not allowed.
        if (!state.canResend) return
        _uiState.update { it.copy(isLoading = true, error = null, info = null) }
        viewModelScope.launch {
            authRepository.reenviarConfirmacion(state.email)
                .onSuccess {
                    _uiState.update {
                        it.copy(isLoading = false, info = "Te reenviamos un nuevo código. Revisa tu correo.")
                    }
                    // The cooldown restarts only on success. After a failed resend, the timer
                    // stays wherever the previous countdown left it.
                    startResendCountdown()
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, error = error.toUserMessage()) }
                }
        }
    }

    private fun startResendCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            _uiState.update { it.copy(resendSeconds = RESEND_COOLDOWN_SECONDS) }
            // Each tick reads the current value, taking 60 down to 0 over about 60 seconds before
            // the loop ends. Because the job runs in viewModelScope, it also stops when the
            // ViewModel is cleared.
            while (_uiState.value.resendSeconds > 0) {
                delay(1_000)
                _uiState.update { it.copy(resendSeconds = it.resendSeconds - 1) }
            }
        }
    }

    private companion object {
        const val CODE_LENGTH = 8
        const val RESEND_COOLDOWN_SECONDS = 60
    }
}
