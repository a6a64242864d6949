package com.jalritix.app.domain.repository

import com.jalritix.app.domain.model.ManifiestoPublicado

/** Consulta del manifiesto de actualización publicado. */
interface ActualizacionRepository {
    /** Consulta el manifiesto para la versión instalada [versionCodeInstalada]. */
    suspend fun consultarManifiesto(versionCodeInstalada: Int): Result<ManifiestoPublicado>
}
