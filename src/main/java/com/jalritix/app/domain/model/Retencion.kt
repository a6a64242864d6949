/*
 * Immutable retention record tied by string ids to an empresa and a factura, where the comprobante
 * number, periodo and quincena may be null.
 */
package com.jalritix.app.domain.model

data class Retencion(
    val id: String,
    val empresaId: String,
    val facturaId: String,
    val numeroComprobante: String?,
    val porcentajeRetencion: Double,
    val ivaRetenido: Double,
    val periodo: String?,
    val quincena: Int?,
    val estado: String
)
