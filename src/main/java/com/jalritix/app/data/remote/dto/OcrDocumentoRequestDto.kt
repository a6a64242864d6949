/*
 * Serializable payload holding one required empresa_id string, which has no default.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OcrDocumentoRequestDto(
    val empresa_id: String,
)
