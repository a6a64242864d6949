/*
 * Serializable response; fields other than estado default to null or false when they are missing
 * from the decoded JSON.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExtraerFacturaResponseDto(
    val estado: String,
    val campos: CamposFacturaDto? = null,
    val moneda_convertida: Boolean = false,
    val tasa_cambio: Double? = null,
    val error: String? = null
)
