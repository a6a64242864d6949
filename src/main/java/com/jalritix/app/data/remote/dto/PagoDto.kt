/*
 * Holds one payment record in serializable form, covering method, reference, plan, status, payer
 * details and optional invoice and tax amounts.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys as written. Decoding fails if id, metodo, referencia or
 * plan_codigo is missing, while absent moneda, estado and con_factura fall back to USD, reportado
 * and false.
 */
@Serializable
data class PagoDto(
    val id: String,
    val empresa_id: String? = null,
    val metodo: String,
    val referencia: String,
    val monto: Double? = null,
    val moneda: String = "USD",
    val plan_codigo: String,
    val estado: String = "reportado",
    val notas: String? = null,
    val captura_path: String? = null,
    val titular_tipo_documento: String? = null,
    val titular_documento: String? = null,
    val titular_telefono: String? = null,
    val titular_banco: String? = null,
    val con_factura: Boolean = false,
    val monto_base_usd: Double? = null,
    val monto_iva_usd: Double? = null,
    val monto_igtf_usd: Double? = null,
    val tasa_bcv: Double? = null,
    val factura_nombre: String? = null,
    val factura_rif: String? = null,
    val factura_domicilio: String? = null,
    val factura_numero: String? = null,
    val factura_emitida_en: String? = null,
    val created_at: String? = null,
)
