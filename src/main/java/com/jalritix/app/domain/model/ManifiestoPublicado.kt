package com.jalritix.app.domain.model

/**
 * Manifiesto publicado: versión de términos vigente, sus notas y el aviso de
 * actualización, si lo hay.
 */
data class ManifiestoPublicado(
    val avisoActualizacion: AvisoActualizacion?,
    val versionTerminos: Int,
    val notasTerminos: String?
)
