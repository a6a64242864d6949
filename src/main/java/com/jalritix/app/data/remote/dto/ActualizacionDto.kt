package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Manifiesto de actualización + la versión de términos.
 */
@Serializable
data class ActualizacionDto(
    val version_code: Int,
    val version_name: String,
    val url_apk: String,
    val sha256_apk: String? = null,
    val version_code_minimo: Int = 1,
    val notas: String? = null,
    val version_terminos: Int = 1,
    val notas_terminos: String? = null
)
