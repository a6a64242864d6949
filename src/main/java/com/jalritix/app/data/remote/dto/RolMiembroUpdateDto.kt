/*
 * Serializable payload carrying a single field, rol, as a plain string.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RolMiembroUpdateDto(
    val rol: String
)
