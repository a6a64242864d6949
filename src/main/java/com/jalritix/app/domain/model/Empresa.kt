/*
 * Company record with withholding settings and an optional seal URL.
 */
package com.jalritix.app.domain.model

data class Empresa(
    val id: String,
    val rif: String,
    val razonSocial: String,
    val direccion: String?,
    val esAgenteRetencion: Boolean,
    val porcentajeRetencionDefault: Double,
    val firmaSelloUrl: String? = null   // URL del sello/firma de la empresa
) {
    /**
     * False for null, empty or whitespace-only URLs.
     */
    val tieneFirmaSello: Boolean
        get() = !firmaSelloUrl.isNullOrBlank()
}
