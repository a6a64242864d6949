package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

// ============================================================
// Generar Comprobante Respuesta
// ============================================================

@Serializable
data class GenerarComprobanteResponseDto(
    val estado: String? = null,
    val numero_comprobante: String? = null,
    val fecha_emision: String? = null,
    val pdf_path: String? = null,
    val pdf_generado: Boolean = false,
    val error: String? = null,
    val codigo: String? = null
)
