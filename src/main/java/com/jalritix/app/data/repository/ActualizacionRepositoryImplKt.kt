package com.jalritix.app.data.repository

import com.jalritix.app.data.remote.dto.ActualizacionDto
import com.jalritix.app.domain.model.AvisoActualizacion

/**
 * null si ya estás en la última versión; si hay una nueva, el aviso, forzado
 * cuando la versión instalada está por debajo de la mínima.
 */
internal fun ActualizacionDto.toAviso(versionCodeInstalada: Int): AvisoActualizacion? {
    // Equal version codes count as up to date, so no notice is produced.
    return if (versionCodeInstalada >= version_code) {
        null
    } else {
        // With installed 41 and latest 42, a minimum of 42 forces the update, while a minimum of
        // 41 leaves it optional.
        AvisoActualizacion(
            versionDisponible = version_name,
            urlDescarga = url_apk,
            obligatoria = versionCodeInstalada < version_code_minimo,
            notas = notas,
        )
    }
}
