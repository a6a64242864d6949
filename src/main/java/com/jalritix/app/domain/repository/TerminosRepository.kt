package com.jalritix.app.domain.repository

import com.jalritix.app.domain.model.OrigenAceptacion

/**
 * Contrato de la aceptacion de terminos.
 */
interface TerminosRepository {
    /**
     * Ultima version aceptada por el usuario; null si nunca acepto.
     */
    suspend fun ultimaVersionAceptada(): Result<Int?>

    /**
     * Registra la aceptacion de la version indicada.
     */
    suspend fun registrarAceptacion(version: Int, origen: OrigenAceptacion): Result<Unit>
}
