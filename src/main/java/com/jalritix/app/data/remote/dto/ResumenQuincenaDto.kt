package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing fields decode as zero.
 */
@Serializable
data class ResumenQuincenaDto(
    val total_emitido: Double = 0.0,
    val pendientes: Int = 0,
    val emitidas: Int = 0,
)
