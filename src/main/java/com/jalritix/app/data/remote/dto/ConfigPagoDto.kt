/*
 * Serializable entry that requires id, metodo and etiqueta; if missing, datos becomes an empty
 * JSON object, activo becomes true and orden becomes 0.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ConfigPagoDto(
    val id: String,
    val metodo: String,
    val etiqueta: String,
    val datos: JsonObject = JsonObject(emptyMap()),
    val activo: Boolean = true,
    val orden: Int = 0,
)
