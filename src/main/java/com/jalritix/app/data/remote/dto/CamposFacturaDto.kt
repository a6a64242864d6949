package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Invoice fields */
@Serializable
data class CamposFacturaDto(
    val rif_proveedor: String = "",
    val nombre_proveedor: String = "",
    val rif_cliente: String = "",
    val nombre_cliente: String = "",
    val numero_factura: String = "",
    val numero_control: String = "",
    val fecha: String = "",
    val base_exenta: Double? = null,
    val base_gravada: Double? = null,
    val alicuota_iva: Double? = null,
    val monto_iva: Double? = null,
    val monto_igtf: Double? = null,
    val total_factura: Double? = null,
    val tipo_documento_detectado: String = "",
    val numero_factura_afectada: String = "",
    val concepto: String = ""
)
