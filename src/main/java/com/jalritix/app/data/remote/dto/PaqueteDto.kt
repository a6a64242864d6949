/*
 * Serializable record decoded from JSON; absent creditos, precio_usd or activo keys take null, 0.0
 * and true.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PaqueteDto(
    val codigo: String,
    val nombre: String,
    val creditos: Int? = null,
    val precio_usd: Double = 0.0,
    val activo: Boolean = true,
)
