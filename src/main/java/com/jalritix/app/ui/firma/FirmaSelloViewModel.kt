package com.jalritix.app.ui.firma

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.CompresorImagen
import com.jalritix.app.core.ExtraccionFirma
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.repository.EmpresaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Lado máximo de la foto. */
private const val MAX_LADO_FOTO = 1280

@HiltViewModel
class FirmaSelloViewModel @Inject constructor(
    private val empresaRepository: EmpresaRepository,
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val empresaId: String = savedStateHandle["empresaId"] ?: ""

    private val _uiState = MutableStateFlow(FirmaSelloUiState())
    val uiState: StateFlow<FirmaSelloUiState> = _uiState.asStateFlow()

    /** PNG final extraído por el usuario durante esta sesión; null si aún no hay uno. */
    private var pngPendiente: ByteArray? = null

    /** Generación de la última imagen enviada a procesar; las respuestas de generaciones
     *  anteriores se descartan para que solo gane siempre la más reciente. */
    @Volatile
    private var generacion = 0

    private var procesarJob: Job? = null

    init { cargar() }

    private fun cargar() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // Si la comprobación de administración falla, se trata como no administrador.
            val esAdmin = empresaRepository.esAdminEmpresa(empresaId).getOrDefault(false)

            empresaRepository.obtenerEmpresa(empresaId)
                .onSuccess { empresa ->
                    if (empresa == null) {
                        _uiState.update { it.copy(isLoading = false, error = "Empresa no encontrada.") }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                esAdmin = esAdmin,
                                imagenConfigurada = empresa.tieneFirmaSello
                            )
                        }
                        // Cargar la previsualización de la imagen guardada (si existe).
                        empresa.firmaSelloUrl?.let { cargarPreviewGuardada(it) }
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.toUserMessage()) } }
        }
    }

    /** Descarga la firma ya guardada para mostrarla como previsualización. */
    private fun cargarPreviewGuardada(path: String) {
        viewModelScope.launch {
            empresaRepository.descargarImagenFirmaSello(path)
                .getOrNull()
                ?.let { bytes ->
                    val bitmap = withContext(Dispatchers.Default) {
                        runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }.getOrNull()
                    }
                    // Se descarta el resultado si el usuario ya confirmó una imagen nueva mientras
                    // se descargaba: la firma guardada no debe sobrescribir la pendiente.
                    if (bitmap != null) {
                        _uiState.update { if (it.imagenPendiente) it else it.copy(imagenBitmap = bitmap) }
                    }
                }
        }
    }

    /** El usuario eligió una imagen: se extrae la firma. */
    fun onImagenSeleccionada(uri: Uri?) {
        if (uri == null) return
        _uiState.update { it.copy(preview = PreviewFirma(uri = uri)) }
        procesar(uri)
    }

    fun onImagenRecortada(uri: Uri?) {
        if (uri == null) return
        // Across repeated crops this keeps the first selected image, not the previous crop.
        // Without an open preview, the given uri is used.
        val uriOriginal = _uiState.value.preview?.uriOriginal ?: uri
        _uiState.update { it.copy(preview = PreviewFirma(uri = uri, uriOriginal = uriOriginal)) }
        procesar(uri)
    }

    /**
     * Decodifica, orienta y extrae la firma en [Dispatchers.Default] y vuelca el resultado
     * al preview actual. Cada llamada deja en vuelo solo la última: cancela la anterior y,
     * al llegar, descarta el resultado si ya hubo un disparo posterior.
     */
    private fun procesar(uri: Uri) {
        procesarJob?.cancel()
        // Incremented on the main thread before launching, so the id compared later always belongs
        // to the latest selection or crop.
        val gen = ++generacion
        procesarJob = viewModelScope.launch {
            val resultado = withContext(Dispatchers.Default) {
                runCatching {
                    val original = CompresorImagen.decodificarOrientado(
                        context, uri, maxLado = MAX_LADO_FOTO
                    )
                    val firma = try {
                        ExtraccionFirma.extraer(original)
                    } finally {
                        // The decoded original is freed whether extraction succeeds or throws.
                        // Only the extracted bitmap leaves this block.
                        original.recycle()
                    }
                    // Llegó otra imagen mientras se procesaba esta: se libera y se descarta.
                    if (gen != generacion) {
                        firma.recycle()
                        // Thrown inside runCatching, so it becomes a failure result rather than
                        // cancelling the coroutine. The check below then drops it without showing
                        // an error, because generacion has already moved on.
                        throw CancellationException("Previsualizaci\u00f3n obsoleta")
                    }
                    firma
                }
            }

            val preview = _uiState.value.preview
            // The result is dropped if a newer call started, the preview was closed, or its uri no
            // longer matches. A bitmap that arrived anyway is recycled, so only the displayed one
            // stays alive.
            if (gen != generacion || preview == null || preview.uri != uri) {
                resultado.getOrNull()?.recycle()
            } else if (resultado.isSuccess) {
                _uiState.update {
                    it.copy(preview = preview.copy(bitmap = resultado.getOrThrow(), procesando = false, error = null))
                }
            } else {
                // Only FirmaNoValidaException messages reach the user. Any other failure,
                // including decode errors, gets the generic text.
                val msg = (resultado.exceptionOrNull() as? ExtraccionFirma.FirmaNoValidaException)?.message
                    ?: "No se pudo procesar la imagen. Intenta con otra foto."
                _uiState.update { it.copy(preview = preview.copy(bitmap = null, procesando = false, error = msg)) }
            }
        }
    }

    /** El usuario aceptó la previsualización: exporta el PNG, lo guarda como
     *  pendiente y deja listo el botón "Guardar". */
    fun confirmarPreview() {
        val preview = _uiState.value.preview ?: return
        val bitmap = preview.bitmap ?: return
        pngPendiente = ExtraccionFirma.exportarPng(bitmap)
        // The confirmed bitmap moves to the main state and the preview closes. Setting
        // imagenPendiente stops a late download of the saved image from replacing it.
        _uiState.update { it.copy(imagenPendiente = true, imagenBitmap = bitmap, preview = null) }
    }

    fun cancelarPreview() {
        // Cancelling alone is not relied on. With preview null, any result that still arrives is
        // recycled by the check in procesar.
        procesarJob?.cancel()
        _uiState.update { it.copy(preview = null) }
    }

    /** Guarda el PNG final extraído y confirma. */
    fun guardar() {
        val png = pngPendiente ?: return
        // The guardando flag blocks a second save while one is in flight, and non-admins never
        // upload.
        if (!_uiState.value.esAdmin || _uiState.value.guardando) return
        _uiState.update { it.copy(guardando = true, error = null) }
        viewModelScope.launch {
            empresaRepository.guardarFirmaSello(empresaId, png)
                .onSuccess {
                    // Cleared only on success, so a failed save can be retried with the same PNG.
                    pngPendiente = null
                    _uiState.update { it.copy(guardando = false, guardadoOk = true) }
                }
                .onFailure { e -> _uiState.update { it.copy(guardando = false, error = e.toUserMessage()) } }
        }
    }
}
