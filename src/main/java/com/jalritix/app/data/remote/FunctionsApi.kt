/*
 * Retrofit interface with one POST per remote function, each sending its request DTO as the JSON
 * body to a path relative to the base URL. On a non-2xx status Retrofit leaves body() null, so
 * callers branch on code() before reading the DTO.
 */
package com.jalritix.app.data.remote

import com.jalritix.app.data.remote.dto.ComprobantePagoRequestDto
import com.jalritix.app.data.remote.dto.ComprobantePagoResponseDto
import com.jalritix.app.data.remote.dto.ExportarTxtRequestDto
import com.jalritix.app.data.remote.dto.ExportarTxtResponseDto
import com.jalritix.app.data.remote.dto.ExtraerFacturaRequestDto
import com.jalritix.app.data.remote.dto.ExtraerFacturaResponseDto
import com.jalritix.app.data.remote.dto.GenerarComprobanteRequestDto
import com.jalritix.app.data.remote.dto.GenerarComprobanteResponseDto
import com.jalritix.app.data.remote.dto.OcrDocumentoRequestDto

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Cliente de las funciones remotas. Devuelven Response para que el llamador lea
 * el código (402, 429), las cabeceras y el cuerpo de error.
 */
interface FunctionsApi {
    @POST("extraer-factura")
    suspend fun extraerFactura(@Body body: ExtraerFacturaRequestDto): Response<ExtraerFacturaResponseDto>

    @POST("generar-comprobante")
    suspend fun generarComprobante(@Body body: GenerarComprobanteRequestDto): Response<GenerarComprobanteResponseDto>

    @POST("exportar-txt-seniat")
    suspend fun exportarTxtSeniat(@Body body: ExportarTxtRequestDto): Response<ExportarTxtResponseDto>

    @POST("comprobante-pago")
    suspend fun comprobantePago(@Body body: ComprobantePagoRequestDto): Response<ComprobantePagoResponseDto>

    /**
     * Response<Unit> decodes no success body, so the caller learns the outcome only from the
     * status, the headers and errorBody.
     */
    @POST("ocr-documento")
    suspend fun ocrDocumento(@Body body: OcrDocumentoRequestDto): Response<Unit>
}
