/*
 * Serializable insert payload tying a full name, document type and document number to empresa_id;
 * usuario_id and documento_imagen_url default to null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmpresaResponsableInsertDto(
    val empresa_id: String,
    val usuario_id: String? = null,
    val nombre_completo: String,
    val tipo_documento: String,
    val numero_documento: String,
    val documento_imagen_url: String? = null,
)
