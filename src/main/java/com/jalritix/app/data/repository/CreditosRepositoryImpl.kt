/*
 * Implements the credits repository against remote REST, storage and function endpoints, turning
 * DTOs into domain models. Each public method moves to the IO dispatcher and wraps its work in
 * runCatching, so any thrown exception, including the Spanish messages raised with error(), comes
 * back as a failed Result. Reporting a payment first uploads a compressed JPEG capture, then
 * inserts a payment row that stores that capture's path. Fetching a receipt asks a function for
 * it, then downloads the PDF from a separate bucket into the app cache.
 */
package com.jalritix.app.data.repository

import android.content.Context
import android.net.Uri
import com.jalritix.app.core.CompresorImagen
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.data.remote.FunctionsApi
import com.jalritix.app.data.remote.RestApi
import com.jalritix.app.data.remote.StorageApi
import com.jalritix.app.data.remote.dto.ComprobantePagoRequestDto
import com.jalritix.app.data.remote.dto.ComprobantePagoResponseDto
import com.jalritix.app.data.remote.dto.EstadoCreditosRpcDto
import com.jalritix.app.data.remote.dto.PagoInsertDto
import com.jalritix.app.data.remote.dto.toDomain
import com.jalritix.app.domain.model.ConfigPago
import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.domain.model.PaqueteCreditos
import com.jalritix.app.domain.model.SaldoCreditos
import com.jalritix.app.domain.model.TasaBcv
import com.jalritix.app.domain.repository.CreditosRepository
import com.jalritix.app.domain.repository.ReportePagoInput
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class CreditosRepositoryImpl @Inject constructor(
    private val restApi: RestApi,
    private val storageApi: StorageApi,
    private val functionsApi: FunctionsApi,
    private val sessionManager: SessionManager,
    private val json: Json,
    @ApplicationContext private val context: Context
) : CreditosRepository {

    override suspend fun estado(empresaId: String): Result<SaldoCreditos> = withContext(Dispatchers.IO) {
        runCatching { restApi.estadoCreditos(EstadoCreditosRpcDto(empresaId)).toDomain() }
    }

    override suspend fun paquetes(): Result<List<PaqueteCreditos>> = withContext(Dispatchers.IO) {
        // mapNotNull drops every package whose conversion yields null, while pagos and configPagos
        // keep every row.
        runCatching { restApi.getPaquetes().mapNotNull { it.toDomain() } }
    }

    override suspend fun pagos(empresaId: String): Result<List<PagoReportado>> = withContext(Dispatchers.IO) {
        // The id goes in as an "eq." filter expression, so the server returns only the payments
        // whose company matches it.
        runCatching { restApi.getPagos("eq.$empresaId").map { it.toDomain() } }
    }
    override suspend fun pago(pagoId: String): Result<PagoReportado> = withContext(Dispatchers.IO) {
        runCatching {
            // An empty result list means the payment no longer exists, and it becomes a failure
            // with a user-facing message.
            restApi.getPago("eq.$pagoId").firstOrNull()?.toDomain()
                ?: error("El pago ya no está disponible.")
        }
    }

    override suspend fun descargarCaptura(path: String): Result<ByteArray> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = storageApi.download("$BUCKET_CAPTURAS_PAGOS/$path")
                // Any non-successful HTTP code fails with that code in the message, and a
                // successful reply with no body also fails.
                if (!response.isSuccessful) {
                    error("No se pudo descargar la captura (código ${response.code()}).")
                }
                response.body()?.bytes() ?: error("Respuesta vacía al descargar la captura.")
            }
        }
    override suspend fun descargarComprobantePago(pagoId: String): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = functionsApi.comprobantePago(ComprobantePagoRequestDto(pagoId))
                // On success the typed body is used. Otherwise the raw error body is parsed as the
                // same DTO so the server's own error text can be shown. A parse failure gives null
                // and falls back to the generic message below.
                val respuesta = response.body()
                    ?: response.errorBody()?.string()?.let { raw ->
                        runCatching {
                            json.decodeFromString(ComprobantePagoResponseDto.serializer(), raw)
                        }.getOrNull()
                    }
                if (!response.isSuccessful) {
                    error(
                        respuesta?.error
                            ?: "No se pudo generar el comprobante (código ${response.code()})."
                    )
                }
                // Even a successful call fails unless pdf_generado is true and a path is present,
                // which asks the user to retry later.
                val path = respuesta?.takeIf { it.pdf_generado }?.pdf_path
                    ?: error("El comprobante no está disponible todavía. Intenta de nuevo.")
                val destinoDir = File(context.cacheDir, "comprobantes-pago")
                val destino = File(destinoDir, "$pagoId.pdf")
                val canonicalDir = destinoDir.canonicalPath
                // The target must resolve inside the cache folder. For example, a pagoId of "../x"
                // resolves outside it, so require throws, and runCatching returns that as a
                // failure before anything is downloaded.
                require(destino.canonicalPath.startsWith("$canonicalDir${File.separator}")) {
                    "Ruta de comprobante inválida."
                }
                // The folder must exist before createTempFile writes into it.
                destinoDir.mkdirs()
                val descarga = storageApi.download("$BUCKET_COMPROBANTES_PAGO/$path")
                val body = descarga.body()
                if (!descarga.isSuccessful || body == null) {
                    error("No se pudo descargar el comprobante (código ${descarga.code()}).")
                }
                // The body streams into a temporary file first and is only then copied over the
                // final name, so a broken download never replaces an existing PDF. The finally
                // block removes the temporary file in every case.
                val temporal = File.createTempFile("comprobante-pago", ".tmp", destinoDir)
                try {
                    body.byteStream().use { input ->
                        temporal.outputStream().use { output -> input.copyTo(output) }
                    }
                    temporal.copyTo(destino, overwrite = true)
                } finally {
                    temporal.delete()
                }
                // The file name depends only on pagoId, so repeated calls overwrite the same
                // cached PDF.
                destino
            }
        }

    override suspend fun reportarPago(input: ReportePagoInput): Result<PagoReportado> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The session is checked before the upload, so a missing user id fails without
                // sending the image.
                val userId = sessionManager.current().userId
                    ?: error("Sesión inválida: vuelve a iniciar sesión.")
                // The capture must be uploaded first because the inserted row stores the path it
                // returns.
                val capturaPath = subirCaptura(input.empresaId, input.capturaUri)
                val row = restApi.reportarPago(
                    PagoInsertDto(
                        empresa_id = input.empresaId,
                        usuario_id = userId,
                        metodo = input.metodo,
                        referencia = input.referencia.trim(),
                        monto = input.monto,
                        moneda = input.moneda,
                        plan_codigo = input.planCodigo,
                        captura_path = capturaPath,
                        titular_tipo_documento = input.titularTipoDocumento,
                        titular_documento = input.titularDocumento,
                        titular_telefono = input.titularTelefono,
                        titular_banco = input.titularBanco,
                        con_factura = input.conFactura,
                        monto_base_usd = input.montoBaseUsd,
                        monto_iva_usd = input.montoIvaUsd,
                        monto_igtf_usd = input.montoIgtfUsd,
                        tasa_bcv = input.tasaBcv,
                        factura_nombre = input.facturaNombre,
                        factura_rif = input.facturaRif,
                        factura_domicilio = input.facturaDomicilio
                    )
                ).firstOrNull()
                // The insert returns a list of rows, and an empty list is treated as a failed
                // registration.
                row?.toDomain() ?: error("No se pudo registrar el pago.")
            }
        }

    /** Comprime la imagen a JPEG y la sube a `capturas-pagos`.
     *  Devuelve el path `{empresaId}/{uuid}.jpg`. */
    private suspend fun subirCaptura(empresaId: String, uri: Uri): String {
        val bytes = CompresorImagen.comprimirAJpeg(context, uri)
        // A random UUID under the company's folder keeps separate uploads from colliding.
        val path = "$empresaId/${UUID.randomUUID()}.jpg"
        val body = bytes.toRequestBody("image/jpeg".toMediaType())
        val resp = storageApi.upload("$BUCKET_CAPTURAS_PAGOS/$path", "false", body)
        if (!resp.isSuccessful) {
            error("No se pudo subir la captura del pago (código ${resp.code()}).")
        }
        // The path is relative to the bucket, which descargarCaptura prepends again when it reads
        // the file.
        return path
    }

    override suspend fun configPagos(): Result<List<ConfigPago>> =
        withContext(Dispatchers.IO) {
            runCatching { restApi.getConfigPagos().map { it.toDomain() } }
        }

    override suspend fun obtenerTasaBcv(): Result<TasaBcv?> =
        withContext(Dispatchers.IO) {
            // No rate row yields a successful null, not a failure.
            runCatching { restApi.getTasaBcv().firstOrNull()?.toDomain() }
        }
}

// Buckets de Storage para las capturas y comprobantes de pago.
private const val BUCKET_CAPTURAS_PAGOS = "capturas-pagos"

/**
 * Generated receipts live in a different bucket from the uploaded captures.
 */
private const val BUCKET_COMPROBANTES_PAGO = "facturas-comprobantes"
