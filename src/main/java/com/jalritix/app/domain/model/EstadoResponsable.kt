package com.jalritix.app.domain.model

// Estado del responsable legal de una empresa.
data class EstadoResponsable(
    val existe: Boolean,
    val verificado: Boolean,
)
