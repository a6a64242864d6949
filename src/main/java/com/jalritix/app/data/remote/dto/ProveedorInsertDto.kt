/*
 * Serializable insert payload keyed by empresa_id, rif and nombre; tipo_contribuyente and
 * direccion default to null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProveedorInsertDto(
    val empresa_id: String,
    val rif: String,
    val nombre: String,
    val tipo_contribuyente: String? = null,
    val direccion: String? = null
)
