package com.jalritix.app.domain.model

/**
 * Vista unificada de una retención para el historial.
 * Combina la retención con datos de la factura y el proveedor.
 */
data class RetencionHistorial(
    val retencion: Retencion,
    val factura: Factura,
    val proveedorNombre: String?,
    val proveedorRif: String?,
    val fechaEmision: String?,
    val pdfUrl: String?,
    val anuladaEn: String?,
    val motivoAnulacion: String?,
    val anuladaPostDeclaracion: Boolean = false,

    // Datos de la factura afectada
    val numeroFacturaAfectada: String? = null,
    val numeroControlAfectado: String? = null,
    val fechaFacturaAfectada: String? = null,
    val totalFacturaAfectada: Double? = null
)
