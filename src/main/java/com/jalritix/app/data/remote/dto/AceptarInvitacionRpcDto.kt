package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Payload del RPC para unirse a una empresa con el código de invitación.
 */
@Serializable
data class AceptarInvitacionRpcDto(
    val p_codigo: String,
)
