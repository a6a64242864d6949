/*
 * Holds one withholding record flattened together with its invoice and that invoice's supplier, so
 * one decoded object carries the whole entry. The IGTF, ISLR and credit or debit note sections are
 * optional and fall back to 0.0, null or "factura" when absent.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The generated serializer uses these snake_case property names as the keys. The twelve non-null
 * properties without defaults must be present, or decoding throws. Any property with a default may
 * be left out.
 */
@Serializable
data class HistorialRetencionDto(
    val id: String,
    val empresa_id: String,
    val factura_id: String,
    val numero_comprobante: String? = null,
    val porcentaje_retencion: Double,
    val iva_retenido: Double,
    val periodo: String? = null,
    val quincena: Int? = null,
    val estado: String,
    val fecha_emision: String? = null,
    val pdf_url: String? = null,
    val created_at: String? = null,
    val anulada_en: String? = null,
    val motivo_anulacion: String? = null,
    // Campos de la factura
    val proveedor_id: String? = null,
    val numero_factura: String? = null,
    val numero_control: String? = null,
    val factura_fecha: String? = null,
    val total_factura: Double,
    val base_exenta: Double,
    val base_gravada: Double,
    val alicuota_iva: Double,
    val monto_iva: Double,
    val factura_estado: String,
    // Campos del proveedor
    val proveedor_rif: String? = null,
    val proveedor_nombre: String? = null,
    val proveedor_tipo_contribuyente: String? = null,
    val anulada_post_declaracion: Boolean = false,
    // Retenciones IGTF
    val monto_igtf: Double = 0.0,
    // Notas de crédito o débito: datos de la factura afectada
    val tipo_documento: String = "factura",
    val factura_afectada_id: String? = null,
    val numero_factura_afectada: String? = null,
    val numero_control_afectado: String? = null,
    val fecha_factura_afectada: String? = null,
    val total_factura_afectada: Double? = null,
    // Retenciones ISLR
    val monto_islr: Double = 0.0,
    val concepto: String? = null
)
