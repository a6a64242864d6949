package com.jalritix.app.data.repository

import com.jalritix.app.core.Constants
import com.jalritix.app.data.remote.DescargasApi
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
            // A network, parsing or check failure comes back as a failed Result instead of being
            // thrown.
            runCatching {
                val url = Constants.LATEST_JSON_URL
                check(url.isNotBlank()) { "Sin manifiesto de actualizaciones en este entorno" }
                val dto = descargasApi.ultimaVersionPublicada(url)
                // The terms version and notes are returned even when no update notice applies.
                ManifiestoPublicado(
                    avisoActualizacion = dto.toAviso(versionCodeInstalada),
                    versionTerminos = dto.version_terminos,
                    notasTerminos = dto.notas_terminos,
                )
            }
        }
}
