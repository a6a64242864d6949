/*
 * Serializable exchange-rate record for a date; a missing currency field decodes as USD.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TasaCambioDto(
    val fecha: String,
    val moneda: String = "USD",
    val tasa: Double,
    val fuente: String = ""
)
