package com.jalritix.app.domain.model

/**
 * Un aviso de actualización de la app.
 *
 * @param versionDisponible Versión publicada (texto, p. ej. "2.0").
 * @param urlDescarga URL del instalador.
 * @param obligatoria Si es true, la actualización es obligatoria.
 * @param notas Notas de la versión, o null.
 */
data class AvisoActualizacion(
    val versionDisponible: String,
    val urlDescarga: String,
    val obligatoria: Boolean,
    val notas: String?,
)
