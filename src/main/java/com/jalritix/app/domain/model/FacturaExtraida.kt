package com.jalritix.app.domain.model

/**
 * Datos extraídos de una factura, pendientes de revisión.
 *
 * Los montos son nullable porque pueden no haberse detectado; null significa
 * que el usuario debe completarlos.
 */
data class FacturaExtraida(
    // Datos del proveedor
    val rifProveedor: String,       // vacío si no se detecta
    val nombreProveedor: String,

    // Datos del documento
    val numeroFactura: String,
    val numeroControl: String,
    val fecha: String,

    // Montos detectados (null = no se pudo detectar, el usuario debe completarlo)
    val baseExenta: Double?,        // Monto exento de IVA
    val baseGravada: Double?,       // Monto sujeto a IVA
    val alicuotaIva: Double?,
    val montoIva: Double?,
    val montoIgtf: Double?,         // null si no aplica
    val totalFactura: Double?,      // Monto total si está visible

    // Ruta local de la imagen original
    val imagenPath: String,

    /** true si los montos se convirtieron de USD a Bs. */
    val montosConvertidosDeUsd: Boolean = false,
    /** Tasa usada en la conversión. null si no hubo conversión. */
    val tasaCambio: Double? = null,

    val tipoDocumentoDetectado: String = "",
    val numeroFacturaAfectada: String = "",

    /** Descripción/concepto del servicio o producto. */
    val concepto: String = "",

    // Cliente (opcional)
    val rifCliente: String = "",
    val nombreCliente: String = ""
)
