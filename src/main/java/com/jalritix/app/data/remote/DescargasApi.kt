package com.jalritix.app.data.remote

import com.jalritix.app.data.remote.dto.ActualizacionDto

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Manifiesto de la última versión publicada; la URL es absoluta.
 */
interface DescargasApi {
    @GET
    suspend fun ultimaVersionPublicada(@Url url: String): ActualizacionDto
}
