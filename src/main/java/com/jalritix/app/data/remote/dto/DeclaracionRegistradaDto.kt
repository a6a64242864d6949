/*
 * Serializable declaration record whose veces count defaults to 1 when the JSON omits it.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeclaracionRegistradaDto(
    val declarada_en: String,
    val veces: Int = 1,
)
