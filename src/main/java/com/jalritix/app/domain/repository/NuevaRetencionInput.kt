/*
 * Bundles the inputs for one new record as an immutable value; the amounts are stored exactly as
 * given, with no checks or derived totals.
 */
package com.jalritix.app.domain.repository

import java.time.LocalDate

/**
 * Nullable parameters without a default, such as proveedorId, must still be passed. Only montoIgtf
 * and montoIslr (0.0), tipoDocumento ("factura"), imagenUrl, facturaAfectadaId and concepto (null)
 * can be omitted.
 */
data class NuevaRetencionInput(
    val empresaId: String,
    val proveedorId: String?,
    val numeroFactura: String?,
    val numeroControl: String?,
    val fecha: LocalDate,
    val totalFactura: Double,
    val baseExenta: Double,
    val baseGravada: Double,
    val alicuotaIva: Double,
    val montoIva: Double,
    val montoIgtf: Double = 0.0,
    val porcentajeRetencion: Double,
    val imagenUrl: String? = null,
    val tipoDocumento: String = "factura",
    val facturaAfectadaId: String? = null,
    val montoIslr: Double = 0.0,
    val concepto: String? = null
)
