/*
 * Serializable request body carrying a verification type, email and token.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerifyOtpRequest(
    val type: String,
    val email: String,
    val token: String,
)
