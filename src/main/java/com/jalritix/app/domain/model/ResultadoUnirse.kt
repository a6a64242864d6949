package com.jalritix.app.domain.model

/**
 * Sealed, so a when over these outcomes can be exhaustive without else.
 */
sealed interface ResultadoUnirse {
    data class Exito(val empresa: Empresa) : ResultadoUnirse
    data object CodigoInvalido : ResultadoUnirse
    data object YaMiembro : ResultadoUnirse
    data class LimiteIntentos(val retryAfterSegundos: Int) : ResultadoUnirse

    // El email de la sesión no coincide con el de la invitación.
    data object EmailNoCoincide : ResultadoUnirse
}
