package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Pago reportado. con_factura no tiene valor por defecto, así que `false` también se envía.
 */
@Serializable
data class PagoInsertDto(
    val empresa_id: String,
    val usuario_id: String,
    val metodo: String,
    val referencia: String,
    val monto: Double? = null,
    val moneda: String,
    val plan_codigo: String,
    val captura_path: String,
    val titular_tipo_documento: String? = null,
    val titular_documento: String? = null,
    val titular_telefono: String? = null,
    val titular_banco: String? = null,
    val con_factura: Boolean,
    val monto_base_usd: Double,
    val monto_iva_usd: Double,
    val monto_igtf_usd: Double,
    val tasa_bcv: Double? = null,
    val factura_nombre: String? = null,
    val factura_rif: String? = null,
    val factura_domicilio: String? = null,
)
