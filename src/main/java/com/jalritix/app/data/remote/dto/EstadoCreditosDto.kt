/*
 * Serializable holder whose saldo, trial and bloqueo fall back to 0, false and null when absent.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EstadoCreditosDto(
    val saldo: Int = 0,
    val trial: Boolean = false,
    val bloqueo: String? = null,
)
