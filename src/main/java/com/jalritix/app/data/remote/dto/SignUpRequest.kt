/*
 * Serializable sign-up payload with email and password, plus optional SignUpMetadata that defaults
 * to null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignUpRequest(
    val email: String,
    val password: String,
    val data: SignUpMetadata? = null,
)
