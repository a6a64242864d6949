package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Metadatos del usuario que se envían junto con el registro.
 */
@Serializable
data class SignUpMetadata(
    val nombre: String,
    val apellido: String,
    val full_name: String,
    val terminos_version: Int,
)
