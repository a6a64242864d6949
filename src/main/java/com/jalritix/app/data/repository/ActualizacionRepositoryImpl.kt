/*
 * Fetches the published update manifest on the IO dispatcher and maps it into a domain result.
 * consultarManifiesto reads the manifest URL from Constants and asks DescargasApi for the latest
 * published version. It then builds the update notice through toAviso, alongside the terms version
 * and notes. Any exception along the way becomes a failed Result instead of propagating.
 */
package com.jalritix.app.data.repository

import com.jalritix.app.core.Constants
import com.jalritix.app.data.remote.DescargasApi
import com.jalritix.app.data.remote.dto.ActualizacionDto
import com.jalritix.app.domain.model.AvisoActualizacion
import com.jalritix.app.domain.model.ManifiestoPublicado
import com.jalritix.app.domain.repository.ActualizacionRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActualizacionRepositoryImpl @Inject constructor(
    private val descargasApi: DescargasApi,
) : ActualizacionRepository {

    override suspend fun consultarManifiesto(versionCodeInstalada: Int): Result<ManifiestoPublicado> =
        withContext(Dispatchers.IO) {
            runCatching {
                val url = Constants.LATEST_JSON_URL
                // A blank URL throws IllegalStateException before any request is made, and
                // runCatching returns it as a failure.
                check(url.isNotBlank()) { "Sin manifiesto de actualizaciones en este entorno" }
                val dto = descargasApi.ultimaVersionPublicada(url)
                ManifiestoPublicado(
                    avisoActualizacion = dto.toAviso(versionCodeInstalada),
                    versionTerminos = dto.version_terminos,
                    notasTerminos = dto.notas_terminos,
                )
            }
        }
}

/**
 * null si ya estás en la última versión; si hay una nueva, el aviso, forzado
 * cuando la versión instalada está por debajo de la mínima.
 */
internal fun ActualizacionDto.toAviso(versionCodeInstalada: Int): AvisoActualizacion? {
    // For example, installed 12 and published 12 yield null, while installed 10, published 12 and
    // minimum 11 yield a forced notice.
    return if (versionCodeInstalada >= version_code) {
        null
    } else {
        AvisoActualizacion(
            versionDisponible = version_name,
            urlDescarga = url_apk,
            obligatoria = versionCodeInstalada < version_code_minimo,
            notas = notas,
        )
    }
}
