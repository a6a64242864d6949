/*
 * Serializable argument set for the CrearEmpresa call; each property name becomes its JSON key
 * verbatim, so renaming one changes the payload.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CrearEmpresaRpcDto(
    val p_rif: String,
    val p_razon_social: String,
    val p_direccion: String? = null,
    val p_porcentaje_retencion_default: Double = 75.0
)
