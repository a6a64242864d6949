package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * DTO de una actividad de miembro.
 * El actor es quien realiza la acción y el afectado quien la recibe.
 */
@Serializable
data class ActividadMiembroDto(
    val id: String,
    val accion: String,
    val creado_en: String? = null,
    val detalle: JsonObject? = null,
    val actor_email: String? = null,
    val actor_nombre: String? = null,
    val actor_apellido: String? = null,
    val afectado_email: String? = null,
    val afectado_nombre: String? = null,
    val afectado_apellido: String? = null
)
