package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Payload del RPC de resumen: empresa, periodo (YYYYMM) y quincena (1 o 2).
 */
@Serializable
data class ResumenQuincenaRpcDto(
    val p_empresa_id: String,
    val p_periodo: String,
    val p_quincena: Int,
)
