package com.jalritix.app.domain.model

/**
 * Datos de un comprobante emitido: número, fecha y, si se generó, la ruta del PDF.
 */
data class ComprobanteEmitido(
    val numeroComprobante: String,
    val fechaEmision: String,
    val pdfPath: String?,
    val pdfGenerado: Boolean,
)
