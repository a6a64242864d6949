package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * numero_inicial solo se envía cuando el usuario puede elegir el primer número.
 */
@Serializable
data class GenerarComprobanteRequestDto(
    val retencion_id: String,
    val fecha_emision: String? = null,
    val numero_inicial: String? = null,
)
