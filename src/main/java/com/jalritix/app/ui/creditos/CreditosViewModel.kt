package com.jalritix.app.ui.creditos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.repository.CreditosRepository
import com.jalritix.app.domain.repository.RetencionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Código del paquete base c50: el precio por crédito NO se hardcodea, sale de este paquete. */
private const val CODIGO_PAQUETE_BASE = "c50"

/**
 * ViewModel de Créditos y paquetes.
 *
 * Carga para la empresa activa el saldo, los paquetes (y el precio por crédito del paquete
 * base), el historial de compras y el rol del usuario. No hace ningún bloqueo local del
 * consumo de créditos; solo refleja lo que devuelve la API.
 */
@HiltViewModel
class CreditosViewModel @Inject constructor(
    private val creditosRepository: CreditosRepository,
    private val retencionRepository: RetencionRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreditosUiState())
    val uiState: StateFlow<CreditosUiState> = _uiState.asStateFlow()

    private var cargaEnCurso = false

    init {
        cargar()
    }

    fun cargar() {
        // Skips a call made while a load is still running, so overlapping loads can't interleave
        // their updates to the state.
        if (cargaEnCurso) return
        cargaEnCurso = true
        viewModelScope.launch {
            try {
                // A null session company becomes an empty string and is handled like a blank one.
                val empresaId = sessionManager.current().empresaActivaId.orEmpty()
                if (empresaId.isBlank()) {
                    _uiState.update {
                        it.copy(isLoading = false, loadError = "No hay empresa activa.")
                    }
                    return@launch
                }
                // Clears the last error, but data from a previous load stays if a later request
                // fails. Only a failed balance sets a new error.
                _uiState.update { it.copy(isLoading = true, empresaId = empresaId, loadError = null) }

                // Saldo: si falla, se muestra el mensaje de error.
                creditosRepository.estado(empresaId).fold(
                    onSuccess = { saldo ->
                        _uiState.update { it.copy(saldo = saldo) }
                    },
                    onFailure = { e ->
                        _uiState.update { it.copy(loadError = e.toUserMessage()) }
                    },
                )

                // Paquetes + precio por crédito tomado del paquete base.
                creditosRepository.paquetes().onSuccess { paquetes ->
                    _uiState.update {
                        // Stays null when no package has code c50, so no fixed price stands in for
                        // it.
                        it.copy(
                            paquetes = paquetes,
                            precioBasePorCredito = paquetes.firstOrNull { p -> p.codigo == CODIGO_PAQUETE_BASE }
                                ?.precioPorCredito,
                        )
                    }
                }

                // Historial de compras (su fallo se ignora).
                creditosRepository.pagos(empresaId).onSuccess { pagos ->
                    _uiState.update { it.copy(pagos = pagos) }
                }

                // Rol del usuario dentro de la empresa.
                retencionRepository.rolEnEmpresa(empresaId).onSuccess { rol ->
                    _uiState.update { it.copy(esAdmin = rol == "admin") }
                }

                _uiState.update { it.copy(isLoading = false) }
            } finally {
                // Runs on the early return and when the coroutine is cancelled too, so a later
                // call to cargar() can always start again.
                cargaEnCurso = false
            }
        }
    }
}
