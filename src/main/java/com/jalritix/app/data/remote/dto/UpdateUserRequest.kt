/*
 * Serializable request body whose only field is the password it sends.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserRequest(
    val password: String
)
