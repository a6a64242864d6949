/*
 * Serializable payload holding rif, razon_social and porcentaje_retencion_default, plus an
 * optional direccion that defaults to null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmpresaUpdateDto(
    val rif: String,
    val razon_social: String,
    val direccion: String? = null,
    val porcentaje_retencion_default: Double,
)
