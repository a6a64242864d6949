/*
 * Serializable body holding only firma_sello_url, which may be null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmpresaFirmaSelloUpdateDto(
    val firma_sello_url: String?
)
