package com.jalritix.app.data.repository

// Buckets de Storage para las capturas y comprobantes de pago.
private const val BUCKET_CAPTURAS_PAGOS = "capturas-pagos"

/**
 * These names must match the Storage bucket names exactly.
 */
private const val BUCKET_COMPROBANTES_PAGO = "facturas-comprobantes"
