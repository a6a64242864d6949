/*
 * Serializable numero with an editable flag, false unless the input supplies it.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProximoComprobanteDto(
    val numero: String,
    val editable: Boolean = false
)
