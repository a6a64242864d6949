package com.jalritix.app.domain.model

/**
 * When no type is given, a document counts as a regular invoice.
 */
data class Factura(
    val id: String,
    val numeroFactura: String?,
    val numeroControl: String?,
    val fecha: String?,
    val totalFactura: Double,
    val baseExenta: Double,
    val baseGravada: Double,
    val alicuotaIva: Double,
    val montoIva: Double,
    val montoIgtf: Double = 0.0,
    val tipoDocumento: String = TIPO_FACTURA,
    val facturaAfectadaId: String? = null,
    val montoIslr: Double = 0.0,
    val concepto: String? = null
) {
    /** True if this is a credit note. */
    val esNotaCredito: Boolean get() = tipoDocumento == TIPO_NOTA_CREDITO
    /** True if this is a debit note. */
    val esNotaDebito: Boolean get() = tipoDocumento == TIPO_NOTA_DEBITO
    /** True if this document is not a regular invoice. */
    val esNota: Boolean get() = tipoDocumento != TIPO_FACTURA

    /**
     * Type checks match these strings exactly and case-sensitively, so any other value makes
     * esNota true while esNotaCredito and esNotaDebito stay false.
     */
    companion object {
        const val TIPO_FACTURA = "factura"
        const val TIPO_NOTA_CREDITO = "nota_credito"
        const val TIPO_NOTA_DEBITO = "nota_debito"
    }
}
