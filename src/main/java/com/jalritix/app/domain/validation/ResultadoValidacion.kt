package com.jalritix.app.domain.validation

/** Resultado de validar un número de documento. */
data class ResultadoValidacion(
    val valido: Boolean,
    val mensaje: String? = null,
)
