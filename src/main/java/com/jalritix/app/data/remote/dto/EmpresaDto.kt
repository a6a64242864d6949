/*
 * Serializable company record whose property names are the JSON keys.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults below; id, rif and razon_social have no defaults and must be
 * present.
 */
@Serializable
data class EmpresaDto(
    val id: String,
    val rif: String,
    val razon_social: String,
    val direccion: String? = null,
    val es_agente_retencion: Boolean = true,
    val porcentaje_retencion_default: Double = 75.0,
    val firma_sello_url: String? = null,
    val created_at: String? = null
)
