/*
 * Serializable record whose property names are its JSON keys; tipo_contribuyente and direccion may
 * be missing and then become null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProveedorDto(
    val id: String,
    val empresa_id: String,
    val rif: String,
    val nombre: String,
    val tipo_contribuyente: String? = null,
    val direccion: String? = null,
)
