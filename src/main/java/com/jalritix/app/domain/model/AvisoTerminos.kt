package com.jalritix.app.domain.model

/**
 * Aviso de términos legales.
 *
 * @param version Número de versión del documento.
 * @param notas Notas breves de la actualización, o `null` si el aviso no las trae.
 */
data class AvisoTerminos(val version: Int, val notas: String?)
