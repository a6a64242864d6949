/*
 * Serializable CrearInvitacion arguments; only p_email_esperado may be omitted, defaulting to
 * null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CrearInvitacionRpcDto(
    val p_empresa_id: String,
    val p_rol: String,
    val p_email_esperado: String? = null
)
