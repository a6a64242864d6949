/*
 * Serializable data carrying the fields used to insert a new empresa record.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Callers may omit direccion and porcentaje_retencion_default, which default to null and 75.0.
 */
@Serializable
data class EmpresaInsertDto(
    val rif: String,
    val razon_social: String,
    val direccion: String? = null,
    val porcentaje_retencion_default: Double = 75.0
)
