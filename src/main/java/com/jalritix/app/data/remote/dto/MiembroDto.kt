/*
 * Serializable member record that requires usuario_id and rol; the other four fields default to
 * null when absent.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MiembroDto(
    val usuario_id: String,
    val email: String? = null,
    val nombre: String? = null,
    val apellido: String? = null,
    val rol: String,
    val miembro_desde: String? = null,
)
