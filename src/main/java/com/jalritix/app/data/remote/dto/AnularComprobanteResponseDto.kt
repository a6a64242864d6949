package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Respuesta del RPC de anulación. Con requiere_confirmacion nada cambió todavía.
 */
@Serializable
data class AnularComprobanteResponseDto(
    val requiere_confirmacion: Boolean = false,
    val declarada_en: String? = null,
    val post_declaracion: Boolean = false,
)
