/*
 * Holds everything one payment report carries as an immutable value: the company, payment details,
 * a captured image `Uri`, optional account-holder and invoice data, and a USD amount breakdown.
 */
package com.jalritix.app.domain.repository

import android.net.Uri

/**
 * `monto` may be null, but `conFactura` and the three USD amounts have no defaults, so every
 * caller must pass them; the holder, `tasaBcv` and invoice fields default to null and can be left
 * out.
 */
data class ReportePagoInput(
    val empresaId: String,
    val metodo: String,
    val referencia: String,
    val monto: Double?,
    val moneda: String,
    val planCodigo: String,
    val capturaUri: Uri,
    // Datos del titular de la cuenta de origen del pago.
    val titularTipoDocumento: String? = null,
    val titularDocumento: String? = null,
    val titularTelefono: String? = null,
    val titularBanco: String? = null,
    val conFactura: Boolean,
    val montoBaseUsd: Double,
    val montoIvaUsd: Double,
    val montoIgtfUsd: Double,
    val tasaBcv: Double? = null,
    // Datos de facturacion.
    val facturaNombre: String? = null,
    val facturaRif: String? = null,
    val facturaDomicilio: String? = null,
)
