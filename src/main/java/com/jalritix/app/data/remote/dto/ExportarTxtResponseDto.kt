/*
 * Serializable reply in which every field has a default, so missing JSON keys still decode.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExportarTxtResponseDto(
    val nombre_archivo: String? = null,
    val contenido: String? = null,
    val filas: Int = 0,
    val total_iva_retenido: Double = 0.0,
    val advertencias: List<String> = emptyList(),
    val error: String? = null,
    val codigo: String? = null,
)
