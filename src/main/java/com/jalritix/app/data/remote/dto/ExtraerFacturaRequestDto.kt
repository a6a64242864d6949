/*
 * Serializable request body; a caller that omits tipo_documento gets "factura".
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExtraerFacturaRequestDto(
    val empresa_id: String,
    val path: String,
    val tipo_documento: String = "factura"
)
