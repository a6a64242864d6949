/*
 * Serializable result with an optional PDF path and error, and a generated flag that defaults to
 * false.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ComprobantePagoResponseDto(
    val pdf_path: String? = null,
    val pdf_generado: Boolean = false,
    val error: String? = null,
)
