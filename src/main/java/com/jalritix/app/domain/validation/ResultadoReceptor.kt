package com.jalritix.app.domain.validation

/** Resultado de verificar al receptor frente a los datos de la empresa. */
sealed interface ResultadoReceptor {
    /** El RIF o el nombre coinciden con los de la empresa. */
    data object Coincide : ResultadoReceptor

    /** El RIF o el nombre no coinciden con los de la empresa (con los valores leídos). */
    data class NoCoincide(val rifLeido: String, val nombreLeido: String) : ResultadoReceptor

    /** No hay datos suficientes para comparar (nombres sin tokens significativos). */
    data object SinDatos : ResultadoReceptor
}
