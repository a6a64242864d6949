/*
 * Groups a confirmation flag, an optional declaradaEn string and a postDeclaracion flag in one
 * result.
 */
package com.jalritix.app.domain.model

data class ResultadoAnulacion(
    val requiereConfirmacion: Boolean,
    val declaradaEn: String?,
    val postDeclaracion: Boolean
)
