package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fila de empresa_responsable. documento_imagen_url es la ruta dentro del bucket del documento.
 */
@Serializable
data class EmpresaResponsableDto(
    val id: String,
    val empresa_id: String,
    val usuario_id: String? = null,
    val nombre_completo: String,
    val tipo_documento: String,
    val numero_documento: String,
    val documento_imagen_url: String? = null,
    val verificado: Boolean = false,
    val ocr_estado: String? = null,
    val ocr_motivo: String? = null,
    val rechazado: Boolean = false,
    val motivo_rechazo: String? = null,
)
