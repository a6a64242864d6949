package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body del RPC de anulación de comprobante de retención.
 * Los nombres en snake_case son los de los parámetros del RPC.
 */
@Serializable
data class AnularComprobanteRpcDto(
    val p_retencion_id: String,
    val p_motivo: String,
    val p_confirmar_declarada: Boolean = false,
)
