/*
 * Deserializes a reply where only ok is required; absent fields stay null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AceptarInvitacionResponseDto(
    val ok: Boolean,
    val motivo: String? = null,
    val retry_after: Int? = null,
    val empresa: EmpresaDto? = null,
)
