/*
 * Immutable value holding a Double total with pending and emitted Int counts.
 */
package com.jalritix.app.domain.model

data class ResumenQuincena(
    val totalEmitido: Double,
    val pendientes: Int,
    val emitidas: Int
)
