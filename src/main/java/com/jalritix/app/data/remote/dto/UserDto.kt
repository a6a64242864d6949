/*
 * Serializable user record where only id is required; email and identities decode as null when
 * absent.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: String,
    val email: String? = null,
    val identities: List<IdentityDto>? = null
)
