/*
 * Serializable model holding one required string, read from and written to a field named rol.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MembresiaDto(
    val rol: String
)
