package com.jalritix.app.ui.creditos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.domain.model.PaqueteCreditos
import com.jalritix.app.domain.repository.CreditosRepository
import com.jalritix.app.ui.components.AccionArchivo
import com.jalritix.app.ui.components.ArchivoAccion
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class PagoDetalleViewModel @Inject constructor(
    private val creditosRepository: CreditosRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Without a "pagoId" argument the empty id is still passed to every repository call.
     */
    private val pagoId: String = savedStateHandle["pagoId"] ?: ""

    private val _uiState = MutableStateFlow(PagoDetalleUiState())
    val uiState: StateFlow<PagoDetalleUiState> = _uiState.asStateFlow()

    init {
        cargar()
    }

    fun cargar() {
        viewModelScope.launch {
            // Clearing `loadError` here lets a retry hide the previous failure message while it loads.
            _uiState.update { it.copy(isLoading = true, loadError = null) }
            creditosRepository.pago(pagoId)
                .onSuccess { pago ->
                    _uiState.update { it.copy(pago = pago) }
                    // The package and the image load in their own coroutines, so `isLoading` turns
                    // false before they arrive, and their failures never set `loadError`.
                    cargarPaquete(pago.planCodigo)
                    pago.capturaPath?.let { cargarCaptura(it) }
                }
                .onFailure { e -> _uiState.update { it.copy(loadError = e.toUserMessage()) } }
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /** Busca en el catálogo el paquete del plan del pago; si no está, queda en null. */
    private fun cargarPaquete(codigo: String) {
        viewModelScope.launch {
            creditosRepository.paquetes()
                .onSuccess { paquetes ->
                    _uiState.update { it.copy(paquete = paquetes.firstOrNull { p -> p.codigo == codigo }) }
                }
        }
    }

    /**
     * Descarga la imagen ya subida y la decodifica en un `Bitmap` fuera del hilo principal.
     * El fallo de la descarga no se informa: la hoja se ve sin foto.
     */
    private fun cargarCaptura(path: String) {
        viewModelScope.launch {
            creditosRepository.descargarCaptura(path).onSuccess { bytes ->
                val bitmap = withContext(Dispatchers.Default) {
                    // Bytes that do not decode give a null bitmap, from either a null return or a
                    // caught exception, so the sheet shows no photo instead of crashing.
                    runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }.getOrNull()
                }
                _uiState.update { it.copy(captura = bitmap) }
            }
        }
    }

    fun compartirComprobante() = descargarComprobante(AccionArchivo.COMPARTIR)

    fun guardarComprobante() = descargarComprobante(AccionArchivo.GUARDAR)

    private fun descargarComprobante(accion: AccionArchivo) {
        // The flag is checked and set before launching, so a second tap while a download is
        // pending is ignored and cannot start a parallel request.
        if (_uiState.value.descargandoComprobante) return
        _uiState.update { it.copy(descargandoComprobante = true, comprobanteError = null) }
        viewModelScope.launch {
            creditosRepository.descargarComprobantePago(pagoId)
                .onSuccess { archivo ->
                    _uiState.update {
                        it.copy(
                            descargandoComprobante = false,
                            archivoComprobante = ArchivoAccion(archivo, accion),
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            descargandoComprobante = false,
                            comprobanteError = e.toUserMessage(),
                        )
                    }
                }
        }
    }

    /**
     * The composable calls this after handling the file, so the same share or save does not run
     * again when the state is collected anew.
     */
    fun comprobanteConsumido() {
        _uiState.update { it.copy(archivoComprobante = null) }
    }
}
