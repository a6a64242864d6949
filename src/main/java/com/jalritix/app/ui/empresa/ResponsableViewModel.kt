/*
 * Backs a form for the person responsible for one company: it loads the company and its current
 * responsible when created, keeps every field, error and flag in one StateFlow, and submits the
 * form through the repository. Every change goes through `_uiState.update`, so the screen only
 * ever sees whole state copies. `guardar` runs a fixed chain of checks, then either finishes the
 * save, offers the signature-and-stamp step, or starts a server-given countdown that blocks
 * further saves until it reaches zero.
 */
package com.jalritix.app.ui.empresa

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.model.TipoDocumento
import com.jalritix.app.domain.repository.EmpresaRepository
import com.jalritix.app.domain.validation.ValidadorDocumento
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class ResponsableViewModel @Inject constructor(
    private val empresaRepository: EmpresaRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Read once at construction; every repository call in this class uses this same id.
     */
    private val empresaId: String = savedStateHandle.get<String>("empresaId") ?: ""

    private val _uiState = MutableStateFlow(ResponsableUiState(empresaId = empresaId))
    val uiState: StateFlow<ResponsableUiState> = _uiState.asStateFlow()

    /**
     * Kept so that starting a new cooldown cancels the old loop instead of running two decrement
     * loops at once.
     */
    private var countdownJob: Job? = null

    /**
     * Loading starts as soon as the ViewModel exists, so the screen's first collected state
     * already has `isLoading` true.
     */
    init {
        cargar()
    }

    private fun cargar() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // the empresa is loaded before the responsable. A failure here is not shown, and
            // `isLoading` still waits for the second call.
            empresaRepository.obtenerEmpresa(empresaId)
                .onSuccess { empresa ->
                    _uiState.update {
                        // A null empresa or a null flag both give false, which later sends a
                        // successful save to the signature-and-stamp offer.
                        it.copy(empresaTieneFirmaYSello = empresa?.tieneFirmaSello == true)
                    }
                }

            // Runs after the empresa call in the same coroutine, so the two updates never race.
            empresaRepository.obtenerResponsable(empresaId)
                .onSuccess { responsable ->
                    _uiState.update {
                        if (responsable == null) {
                            // no responsable yet: the form stays empty and `tieneResponsable`
                            // stays false.
                            it.copy(isLoading = false)
                        } else {
                            // The loaded values fill both the editable fields and the `orig*`
                            // fields; user edits change only the editable ones, so the `orig*`
                            // values stay as the saved baseline.
                            it.copy(
                                isLoading = false,
                                nombreCompleto = responsable.nombreCompleto,
                                tipoDocumento = responsable.tipoDocumento,
                                numeroDocumento = responsable.numeroDocumento,
                                tieneImagenPrevia = !responsable.documentoImagenUrl.isNullOrBlank(),
                                tieneResponsable = true,
                                verificado = responsable.verificado,
                                ocrEstado = responsable.ocrEstado,
                                ocrMotivo = responsable.ocrMotivo,
                                origNombre = responsable.nombreCompleto,
                                origTipo = responsable.tipoDocumento,
                                origNumero = responsable.numeroDocumento,
                            )
                        }
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, error = e.toUserMessage()) }
                }
        }
    }

    /**
     * Clears the general error but leaves `numeroError` as it was.
     */
    fun onNombreChange(v: String) = _uiState.update { it.copy(nombreCompleto = v, error = null) }

    /**
     * The number already typed is checked again against the new type, so its error appears or
     * clears at once without retyping.
     */
    fun onTipoDocumentoChange(v: TipoDocumento) {
        _uiState.update {
            it.copy(
                tipoDocumento = v,
                numeroError = errorDeNumero(v, it.numeroDocumento),
            )
        }
    }

    fun onNumeroChange(v: String) {
        _uiState.update {
            it.copy(
                numeroDocumento = v,
                numeroError = errorDeNumero(it.tipoDocumento, v),
                error = null,
            )
        }
    }

    /**
     * A blank number gives no error while typing; `guardar` rejects blank input with its own
     * message.
     */
    private fun errorDeNumero(tipo: TipoDocumento, numero: String): String? {
        if (numero.isBlank()) return null
        return ValidadorDocumento.validar(tipo, numero).mensaje
    }

    /**
     * A null uri is ignored, so the earlier selection and flags stay as they were.
     */
    fun onDocumentoSeleccionado(uri: Uri?, esPdf: Boolean) {
        if (uri == null) return
        _uiState.update { it.copy(imagenUri = uri, documentoEsPdf = esPdf, error = null) }
    }

    /**
     * Checks run in this order and stop at the first failure: required fields, number format,
     * attached image, the need for a new photo, then the cooldown. Only the cooldown check returns
     * without a message.
     */
    fun guardar() {
        // One snapshot feeds all checks and the request, so edits made after the tap do not change
        // what is sent.
        val s = _uiState.value
        val nombre = s.nombreCompleto.takeIf { it.isNotBlank() }
        val numeroDocumento = s.numeroDocumento.takeIf { it.isNotBlank() }
        if (nombre == null || numeroDocumento == null) {
            _uiState.update { it.copy(error = "Nombre y número de documento son obligatorios.") }
            return
        }
        val resultadoValidacion = ValidadorDocumento.validar(s.tipoDocumento, numeroDocumento)
        if (!resultadoValidacion.valido) {
            // A format failure is shown on the number field, not in the general error.
            _uiState.update { it.copy(numeroError = resultadoValidacion.mensaje) }
            return
        }
        if (!s.tieneImagen) {
            _uiState.update { it.copy(error = "Adjunta una foto del documento del responsable.") }
            return
        }
        if (s.requiereFotoNueva) {
            _uiState.update {
                it.copy(
                    error = "Cambiaste los datos del responsable: adjunta una foto nueva del documento antes de guardar.",
                )
            }
            return
        }
        // While the countdown is running, a tap does nothing.
        if (s.cooldownSegundos > 0) return

        // Validation above used the raw text; only the normalized number is sent.
        val numeroNormalizado = ValidadorDocumento.normalizar(numeroDocumento)
        _uiState.update { it.copy(guardando = true, error = null, numeroError = null) }
        viewModelScope.launch {
            empresaRepository.guardarResponsable(
                empresaId = empresaId,
                nombreCompleto = s.nombreCompleto,
                tipoDocumento = s.tipoDocumento,
                numeroDocumento = numeroNormalizado,
                imagenUri = s.imagenUri,
            )
                .onSuccess { respuesta ->
                    val cooldown = respuesta.ocrBloqueadoSegundos
                    // OCR is blocked. The picked file is cleared and the returned data becomes the
                    // new saved baseline, so later edits require another photo. Neither
                    // `guardadoOk` nor the offer is set.
                    if (cooldown != null && cooldown > 0) {
                        // el OCR quedó bloqueado temporalmente: se guardan los datos
                        // devueltos como base y se inicia la cuenta regresiva
                        val responsable = respuesta.responsable
                        _uiState.update {
                            it.copy(
                                imagenUri = null,
                                documentoEsPdf = false,
                                tieneImagenPrevia = !responsable.documentoImagenUrl.isNullOrBlank(),
                                guardando = false,
                                numeroDocumento = responsable.numeroDocumento,
                                origNombre = responsable.nombreCompleto,
                                origTipo = responsable.tipoDocumento,
                                origNumero = responsable.numeroDocumento,
                            )
                        }
                        startCooldown(cooldown)
                    } else {
                        // Reads the live state rather than the snapshot `s`.
                        if (_uiState.value.empresaTieneFirmaYSello) {
                            _uiState.update { it.copy(guardando = false, guardadoOk = true) }
                        } else {
                            _uiState.update { it.copy(guardando = false, mostrarOfertaFirmaSello = true) }
                        }
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(guardando = false, error = e.toUserMessage()) }
                }
        }
    }

    /**
     * Dismissing the offer also marks the save as done, so both success paths end with
     * `guardadoOk` true.
     */
    fun omitirOfertaFirmaSello() = _uiState.update { it.copy(guardadoOk = true, mostrarOfertaFirmaSello = false) }

    /**
     * Example: with 3 the state shows 3, then 2, 1 and 0 about one second apart, and the loop ends
     * at 0. Each step subtracts from the current value inside `update`.
     */
    private fun startCooldown(segundos: Int) {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            _uiState.update { it.copy(cooldownSegundos = segundos) }
            while (_uiState.value.cooldownSegundos > 0) {
                delay(1000)
                _uiState.update { it.copy(cooldownSegundos = it.cooldownSegundos - 1) }
            }
        }
    }
}
