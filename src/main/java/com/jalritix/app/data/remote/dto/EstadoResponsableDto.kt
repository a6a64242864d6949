package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Representa el estado del responsable de una empresa:
 * si está registrado (existe) y si está verificado (verificado).
 */
@Serializable
data class EstadoResponsableDto(
    val existe: Boolean = false,
    val verificado: Boolean = false,
)
