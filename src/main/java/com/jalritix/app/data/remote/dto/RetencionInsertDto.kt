/*
 * Serializable insert payload linking an empresa and factura to a retention percentage, withheld
 * IVA, periodo and quincena; estado defaults to "pendiente".
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RetencionInsertDto(
    val empresa_id: String,
    val factura_id: String,
    val porcentaje_retencion: Double,
    val iva_retenido: Double,
    val periodo: String,
    val quincena: Int,
    val estado: String = "pendiente"
)
