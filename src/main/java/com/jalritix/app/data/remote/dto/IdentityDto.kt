/*
 * Serializable holder for one optional id, which decodes as null when the field is missing.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class IdentityDto(
    val id: String? = null
)
