/*
 * Serializable payload whose single string field is encoded under the JSON key p_empresa_id,
 * unchanged.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ListarMiembrosRpcDto(val p_empresa_id: String)
