package com.jalritix.app.domain.model

// Proveedor (RIF, razón social, tipo)
data class Proveedor(
    val id: String,
    val empresaId: String,
    val rif: String,
    val nombre: String,
    val tipoContribuyente: String?,
    val direccion: String? = null
)
