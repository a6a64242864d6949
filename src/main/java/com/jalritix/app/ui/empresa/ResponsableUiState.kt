package com.jalritix.app.ui.empresa

import android.net.Uri
import com.jalritix.app.domain.model.TipoDocumento
import com.jalritix.app.domain.validation.ValidadorDocumento

/**
 * Estado de la pantalla "Responsable legal": datos del responsable, imagen del
 * documento, resultado del OCR y del guardado, y los valores de la última
 * versión guardada para detectar cambios.
 */
data class ResponsableUiState(
    /** true mientras se carga el estado inicial. */
    val isLoading: Boolean = true,
    val empresaId: String = "",
    val nombreCompleto: String = "",
    val tipoDocumento: TipoDocumento = TipoDocumento.CEDULA,
    val numeroDocumento: String = "",
    /** Error de formato del documento. */
    val numeroError: String? = null,
    /** Foto recién tomada. */
    val imagenUri: Uri? = null,
    /** true cuando el documento elegido es un PDF en vez de una foto. */
    val documentoEsPdf: Boolean = false,
    /** El documento ya guardado tiene imagen y aún no se tomó una nueva. */
    val tieneImagenPrevia: Boolean = false,
    /** Ya existe un responsable registrado (datos previos cargados). */
    val tieneResponsable: Boolean = false,
    /** true cuando el responsable fue verificado (aprobado) al guardar. */
    val verificado: Boolean = false,
    /** Estado del OCR sobre el documento capturado; null si no hay. */
    val ocrEstado: String? = null,
    /** Mensaje explicativo del análisis OCR. */
    val ocrMotivo: String? = null,
    val guardando: Boolean = false,
    val error: String? = null,
    /** Se guardó OK. */
    val guardadoOk: Boolean = false,
    /** La empresa ya tiene firma y sello. */
    val empresaTieneFirmaYSello: Boolean = false,
    /** Si se debe ofrecer firmar y sellar la empresa. */
    val mostrarOfertaFirmaSello: Boolean = false,
    /** Segundos restantes durante los que no se puede guardar. 0 = sin cooldown. */
    val cooldownSegundos: Int = 0,
    /** Valores de la última versión guardada, para detectar si se modificaron. */
    val origNombre: String = "",
    val origTipo: TipoDocumento = TipoDocumento.CEDULA,
    val origNumero: String = "",
) {
    /** true si ya hay una imagen disponible (tomada en esta sesión o guardada). */
    val tieneImagen: Boolean get() = imagenUri != null || tieneImagenPrevia

    /**
     * true cuando ya hay un responsable registrado, no se tomó una foto nueva
     * y cambió el nombre, el tipo o el número respecto de la versión guardada.
     */
    val requiereFotoNueva: Boolean
        get() = tieneResponsable && imagenUri == null &&
            (nombreCompleto.trim() != origNombre ||
                tipoDocumento != origTipo ||
                numeroDocumento.trim() != origNumero)

    /**
     * Habilitado solo sin guardado ni cooldown en curso, sin foto pendiente,
     * con nombre y número no vacíos, documento válido e imagen disponible.
     */
    val puedeGuardar: Boolean get() =
        !guardando &&
            cooldownSegundos == 0 &&
            !requiereFotoNueva &&
            nombreCompleto.isNotBlank() &&
            numeroDocumento.isNotBlank() &&
            ValidadorDocumento.validar(tipoDocumento, numeroDocumento).valido &&
            tieneImagen
}
