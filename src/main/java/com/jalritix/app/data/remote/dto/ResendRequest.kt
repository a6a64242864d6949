package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Payload de una solicitud de reenvío: tipo y email destino.
 */
@Serializable
data class ResendRequest(
    val type: String,
    val email: String
)
