/*
 * Holds one record for kotlinx.serialization; the properties have no defaults, so every key must
 * be present, and each key is spelled as its property.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeclaracionTxtDto(
    val id: String,
    val empresa_id: String,
    val periodo: String,
    val quincena: Int,
    val declarada_en: String
)
