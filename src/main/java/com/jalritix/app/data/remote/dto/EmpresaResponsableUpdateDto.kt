/*
 * Update payload carrying the insert fields except empresa_id and usuario_id; documento_imagen_url
 * still defaults to null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmpresaResponsableUpdateDto(
    val nombre_completo: String,
    val tipo_documento: String,
    val numero_documento: String,
    val documento_imagen_url: String? = null,
)
