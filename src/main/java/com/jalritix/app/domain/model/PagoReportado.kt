/*
 * Carries one reported payment as plain data: method, reference, optional amount and currency,
 * plan code, state, notes, proof image path, payer identity and bank, and an optional USD
 * breakdown with BCV rate and invoice details.
 */
package com.jalritix.app.domain.model

/**
 * Timestamps such as createdAt and facturaEmitidaEn stay raw strings, and nothing here ties the
 * nullable breakdown or invoice fields to conFactura.
 */
data class PagoReportado(
    val id: String,
    val metodo: String,
    val referencia: String,
    val monto: Double?,
    val moneda: String,
    val planCodigo: String,
    val estado: String,
    val notas: String?,
    val capturaPath: String?,
    val titularTipoDocumento: String?,
    val titularDocumento: String?,
    val titularTelefono: String?,
    val titularBanco: String?,
    val conFactura: Boolean,
    val montoBaseUsd: Double?,
    val montoIvaUsd: Double?,
    val montoIgtfUsd: Double?,
    val tasaBcv: Double?,
    val facturaNombre: String?,
    val facturaRif: String?,
    val facturaDomicilio: String?,
    val facturaNumero: String?,
    val facturaEmitidaEn: String?,
    val createdAt: String?
)
