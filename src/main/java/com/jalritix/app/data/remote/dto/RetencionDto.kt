/*
 * Serializable record that links a factura_id to its empresa_id, with retention amounts and
 * optional period data.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields that default to null may be absent from decoded JSON; all others are required.
 */
@Serializable
data class RetencionDto(
    val id: String,
    val empresa_id: String,
    val factura_id: String,
    val numero_comprobante: String? = null,
    val porcentaje_retencion: Double,
    val iva_retenido: Double,
    val periodo: String? = null,
    val quincena: Int? = null,
    val estado: String
)
