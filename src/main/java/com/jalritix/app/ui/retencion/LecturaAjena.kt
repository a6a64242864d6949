package com.jalritix.app.ui.retencion

import com.jalritix.app.domain.model.FacturaExtraida

/**
 * Un comprobante leído de otro contribuyente: la factura extraída junto con
 * el RIF y el nombre leídos en ella.
 */
data class LecturaAjena(
    val factura: FacturaExtraida,
    val rifLeido: String,
    val nombreLeido: String,
)
