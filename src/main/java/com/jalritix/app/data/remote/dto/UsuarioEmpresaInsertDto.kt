package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Insert payload for a user–company link; `rol` defaults to "admin". */
@Serializable
data class UsuarioEmpresaInsertDto(
    val usuario_id: String,
    val empresa_id: String,
    val rol: String = "admin",
)
