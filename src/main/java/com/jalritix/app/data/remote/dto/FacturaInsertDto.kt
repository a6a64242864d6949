/*
 * Holds one serializable record in which the company id and five amount fields are required, and
 * every other property falls back to null, zero or a fixed string.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Each property is serialized under its own snake_case name; whether defaulted fields are written
 * out depends on the caller's Json settings, such as encodeDefaults.
 */
@Serializable
data class FacturaInsertDto(
    val empresa_id: String,
    val proveedor_id: String? = null,
    val numero_factura: String? = null,
    val numero_control: String? = null,
    val fecha: String? = null,
    val total_factura: Double,
    val base_exenta: Double,
    val base_gravada: Double,
    val alicuota_iva: Double,
    val monto_iva: Double,
    val monto_igtf: Double = 0.0,
    val imagen_url: String? = null,
    val estado: String = "borrador",
    val tipo_documento: String = "factura",
    val factura_afectada_id: String? = null,
    val monto_islr: Double = 0.0,
    val concepto: String? = null
)
