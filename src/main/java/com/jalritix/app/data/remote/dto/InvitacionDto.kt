/*
 * Serializable invitation record tying an empresa_id to a rol, with dates kept as strings.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The null defaults let email_esperado and created_at be missing when decoding.
 */
@Serializable
data class InvitacionDto(
    val id: String,
    val empresa_id: String,
    val rol: String,
    val email_esperado: String? = null,
    val estado: String,
    val expira_en: String,
    val created_at: String? = null
)
