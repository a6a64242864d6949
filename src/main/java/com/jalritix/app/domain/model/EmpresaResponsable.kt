/*
 * Links a person to a company by empresaId, with identity document data, a verification flag and
 * optional OCR and rejection details.
 */
package com.jalritix.app.domain.model

data class EmpresaResponsable(
    val id: String,
    val empresaId: String,
    val nombreCompleto: String,
    val tipoDocumento: TipoDocumento,
    val numeroDocumento: String,
    val documentoImagenUrl: String?,
    val verificado: Boolean,
    val ocrEstado: String? = null,
    val ocrMotivo: String? = null,
    val rechazado: Boolean = false,
    val motivoRechazo: String? = null
)
