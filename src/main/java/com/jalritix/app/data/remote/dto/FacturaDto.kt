/*
 * Carries one document record between serialized data and the app: identifiers, optional numbering
 * and date, amount fields and a status, with property names used as the serialized keys.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A missing key takes its default, so absent monto_igtf or monto_islr decode as 0.0 and
 * tipo_documento as "factura"; a missing id, estado or amount without a default makes decoding
 * fail.
 */
@Serializable
data class FacturaDto(
    val id: String,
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
    val estado: String,
    val tipo_documento: String = "factura",
    val factura_afectada_id: String? = null,
    val monto_islr: Double = 0.0,
    val concepto: String? = null
)
