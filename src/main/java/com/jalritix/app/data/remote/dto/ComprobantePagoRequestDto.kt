/*
 * Request body with one required pago_id string, serialized by kotlinx.serialization under that
 * property name.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ComprobantePagoRequestDto(
    val pago_id: String
)
