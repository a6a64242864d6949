/*
 * Serializable request body carrying empresa_id, periodo and quincena, all three required with no
 * defaults.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExportarTxtRequestDto(
    val empresa_id: String,
    val periodo: String,
    val quincena: Int,
)
