package com.jalritix.app.data.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Cliente de Storage: subida y descarga de archivos por ruta.
 */
interface StorageApi {
    // 'POST' con x-upsert = "true" por defecto.
    @POST
    suspend fun upload(
        @Url path: String,
        @Header("x-upsert") upsert: String = "true",
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * The streamed body is not buffered in memory, so the caller must read and close it.
     */
    @GET
    @Streaming
    suspend fun download(@Url path: String): Response<ResponseBody>
}
