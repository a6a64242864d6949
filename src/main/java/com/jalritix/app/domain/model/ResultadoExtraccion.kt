/*
 * Every field has a default, so ResultadoExtraccion() holds three nulls and ilegible set to false.
 */
package com.jalritix.app.domain.model

data class ResultadoExtraccion(
    val facturaExtraida: FacturaExtraida? = null,
    val imagenPath: String? = null,
    val ilegible: Boolean = false,
    val limiteSegundos: Int? = null
)
