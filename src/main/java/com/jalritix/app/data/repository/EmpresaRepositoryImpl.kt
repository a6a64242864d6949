/*
 * Manages companies, their signature-and-stamp image and their responsible person against remote
 * REST, storage and functions endpoints, turning each outcome into a Result. Network work runs on
 * Dispatchers.IO inside runCatching, so a failure comes back as a failed Result rather than an
 * exception. Rows are addressed with filters of the form "eq.<value>", and an empty row list from
 * an update is treated as an error. Files are uploaded first under a random UUID path, and that
 * bucket-relative path is then written to the row. SessionManager holds the shared state (the user
 * id and the active company id) that several methods read or overwrite.
 */
package com.jalritix.app.data.repository

import android.content.Context
import android.net.Uri
import com.jalritix.app.core.CompresorImagen
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.data.remote.FunctionsApi
import com.jalritix.app.data.remote.RestApi
import com.jalritix.app.data.remote.StorageApi
import com.jalritix.app.data.remote.dto.AceptarInvitacionRpcDto
import com.jalritix.app.data.remote.dto.CrearEmpresaRpcDto
import com.jalritix.app.data.remote.dto.EmpresaDto
import com.jalritix.app.data.remote.dto.EmpresaFirmaSelloUpdateDto
import com.jalritix.app.data.remote.dto.EmpresaResponsableDto
import com.jalritix.app.data.remote.dto.EmpresaResponsableInsertDto
import com.jalritix.app.data.remote.dto.EmpresaResponsableUpdateDto
import com.jalritix.app.data.remote.dto.EmpresaUpdateDto
import com.jalritix.app.data.remote.dto.EstadoResponsableRpcDto
import com.jalritix.app.data.remote.dto.OcrDocumentoRequestDto
import com.jalritix.app.domain.model.Empresa
import com.jalritix.app.domain.model.EmpresaResponsable
import com.jalritix.app.domain.model.EstadoResponsable
import com.jalritix.app.domain.model.ResultadoGuardarResponsable
import com.jalritix.app.domain.model.ResultadoUnirse
import com.jalritix.app.domain.model.TipoDocumento
import com.jalritix.app.domain.repository.EmpresaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every override except seleccionarEmpresa switches to Dispatchers.IO and wraps its body in
 * runCatching. Callers therefore receive a Result and never a thrown network or validation error
 * from these methods.
 */
class EmpresaRepositoryImpl @Inject constructor(
    private val restApi: RestApi,
    private val storageApi: StorageApi,
    private val functionsApi: FunctionsApi,
    private val sessionManager: SessionManager,
    // Se usa para leer documentos vía ContentResolver.
    @ApplicationContext private val context: Context,
) : EmpresaRepository {

    // Toda la red en Dispatchers.IO.

    override suspend fun listarEmpresas(): Result<List<Empresa>> = withContext(Dispatchers.IO) {
        // Any exception from the request or the mapping makes the whole Result fail; a partial
        // list is never returned.
        runCatching { restApi.getEmpresas().map { it.toDomain() } }
    }

    override suspend fun crearEmpresa(
        rif: String,
        razonSocial: String,
        direccion: String?,
        porcentajeRetencionDefault: Double,
    ): Result<Empresa> = withContext(Dispatchers.IO) {
        // Fields are trimmed, and a blank address becomes null. For example, "  " trims to "" and
        // is sent as null.
        runCatching {
            // La empresa se crea mediante el RPC, que devuelve la fila creada.
            val empresa = restApi.crearEmpresa(
                CrearEmpresaRpcDto(
                    p_rif = rif.trim(),
                    p_razon_social = razonSocial.trim(),
                    p_direccion = direccion?.trim()?.takeIf { it.isNotBlank() },
                    p_porcentaje_retencion_default = porcentajeRetencionDefault,
                ),
            )
            empresa.toDomain()
        }
    }

    override suspend fun actualizarEmpresa(
        empresaId: String,
        rif: String,
        razonSocial: String,
        direccion: String?,
        porcentajeRetencionDefault: Double,
    ): Result<Empresa> = withContext(Dispatchers.IO) {
        runCatching {
            // The update returns the affected rows. If no row matches the id or none is returned,
            // the list is empty and this becomes a failed Result.
            val actualizada = restApi.updateEmpresa(
                idFilter = "eq.$empresaId",
                body = EmpresaUpdateDto(
                    rif = rif.trim(),
                    razon_social = razonSocial.trim(),
                    direccion = direccion?.trim()?.takeIf { it.isNotBlank() },
                    porcentaje_retencion_default = porcentajeRetencionDefault,
                ),
            ).firstOrNull()
                ?: throw IllegalStateException("No se pudo actualizar la empresa.")
            actualizada.toDomain()
        }
    }

    override suspend fun eliminarEmpresa(empresaId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = restApi.deleteEmpresa(idFilter = "eq.$empresaId")
            // Only the HTTP status is checked, and any non-2xx code is reported in the message,
            // for example "(código 403)".
            if (!response.isSuccessful) {
                throw IllegalStateException("No se pudo eliminar la empresa (código ${response.code()}).")
            }
            // Si justo era la empresa activa, queda limpia la selección.
            if (sessionManager.current().empresaActivaId == empresaId) {
                // This runs only after a successful delete, so the session stops pointing at a
                // company that no longer exists.
                sessionManager.saveEmpresaActiva("")
            }
            Unit
        }
    }

    override suspend fun obtenerEmpresa(empresaId: String): Result<Empresa?> = withContext(Dispatchers.IO) {
        runCatching {
            // Se reutiliza la lista de empresas y se filtra en el cliente.
            restApi.getEmpresas().firstOrNull { it.id == empresaId }?.toDomain()
        }
    }

    override suspend fun esAdminEmpresa(empresaId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            // Lee el rol de la membresía propia; sin membresía no es admin.
            val miId = sessionManager.current().userId.orEmpty()
            val membresia = restApi.getMembresia(
                empresaIdFilter = "eq.$empresaId",
                usuarioIdFilter = "eq.$miId",
            ).firstOrNull()
            membresia?.rol == "admin"
        }
    }

    override suspend fun guardarFirmaSello(
        empresaId: String,
        firmaSelloPng: ByteArray,
    ): Result<Empresa> = withContext(Dispatchers.IO) {
        runCatching {
            // Subir primero, actualizar la ruta después: si la actualización
            // falla, la empresa sigue apuntando a la imagen anterior.
            val ruta = subirImagenFirma(empresaId, firmaSelloPng)

            // The upload has already succeeded at this point. An empty row list is reported as
            // missing permission, and in that case the company's stored path is not changed.
            val actualizada = restApi.updateEmpresaFirmaSello(
                idFilter = "eq.$empresaId",
                body = EmpresaFirmaSelloUpdateDto(firma_sello_url = ruta),
            ).firstOrNull()
                ?: throw IllegalStateException(
                    "No tienes permiso para modificar la firma y el sello de esta empresa.",
                )
            actualizada.toDomain()
        }
    }

    override suspend fun descargarImagenFirmaSello(path: String): Result<ByteArray> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The path argument is relative to the bucket, in the same form that
                // subirImagenFirma returns and that is stored in firma_sello_url.
                val response = storageApi.download("$BUCKET_FIRMAS/$path")
                if (!response.isSuccessful) {
                    throw IllegalStateException("No se pudo descargar la imagen (código ${response.code()}).")
                }
                // A successful status with no body is still treated as a failure.
                response.body()?.bytes()
                    ?: throw IllegalStateException("Respuesta vacía al descargar la imagen.")
            }
        }

    private suspend fun subirImagenFirma(empresaId: String, bytes: ByteArray): String {
        // A fresh UUID on each call means a new signature never overwrites an earlier file, for
        // example "<empresaId>/firma_sello_<uuid>.png". The bucket prefix is left out of the
        // returned path.
        val ruta = "$empresaId/firma_sello_${UUID.randomUUID()}.png"
        val upload = storageApi.upload(
            path = "$BUCKET_FIRMAS/$ruta",
            body = bytes.toRequestBody(MIME_PNG.toMediaTypeOrNull()),
        )
        if (!upload.isSuccessful) {
            throw IllegalStateException("No se pudo subir la imagen (código ${upload.code()}).")
        }
        return ruta
    }

    /**
     * This only updates the session: there is no network call, no dispatcher switch and no Result.
     */
    override suspend fun seleccionarEmpresa(empresaId: String) {
        sessionManager.saveEmpresaActiva(empresaId)
    }

    override suspend fun unirseConCodigo(codigo: String): Result<ResultadoUnirse> = withContext(Dispatchers.IO) {
        runCatching {
            // The invitation code is trimmed before it is sent, so pasted whitespace does not
            // cause a rejection.
            val r = restApi.aceptarInvitacion(AceptarInvitacionRpcDto(codigo.trim()))
            if (r.ok) {
                val empresa = r.empresa?.toDomain()
                    ?: throw IllegalStateException("El servidor no devolvió la empresa.")
                ResultadoUnirse.Exito(empresa)
            } else {
                // An unknown or null motivo falls back to CodigoInvalido. A rate limit without
                // retry_after defaults to 3600.
                when (r.motivo) {
                    "email_no_coincide" -> ResultadoUnirse.EmailNoCoincide
                    "ya_miembro" -> ResultadoUnirse.YaMiembro
                    "limite_intentos" -> ResultadoUnirse.LimiteIntentos(r.retry_after ?: 3600)
                    else -> ResultadoUnirse.CodigoInvalido
                }
            }
        }
    }

    override suspend fun obtenerResponsable(empresaId: String): Result<EmpresaResponsable?> = withContext(Dispatchers.IO) {
        runCatching {
            // Only the first row is used. When no row exists, the Result succeeds with null.
            val dto = restApi.getResponsable(empresaIdFilter = "eq.$empresaId").firstOrNull()
            dto?.toDomain()
        }
    }

    override suspend fun estadoResponsable(empresaId: String): Result<EstadoResponsable> =
        withContext(Dispatchers.IO) {
            runCatching {
                // El RPC solo devuelve los dos booleanos (existe, verificado).
                val r = restApi.estadoResponsable(EstadoResponsableRpcDto(p_empresa_id = empresaId))
                EstadoResponsable(existe = r.existe, verificado = r.verificado)
            }
        }

    override suspend fun guardarResponsable(
        empresaId: String,
        nombreCompleto: String,
        tipoDocumento: TipoDocumento,
        numeroDocumento: String,
        imagenUri: Uri?,
    ): Result<ResultadoGuardarResponsable> = withContext(Dispatchers.IO) {
        runCatching {
            // The user id is checked before any upload, so an invalid session fails without
            // leaving a file in storage.
            val userId = sessionManager.current().userId
                ?: throw IllegalStateException("Sesión no válida.")

            // 1) Si hay documento nuevo, se sube (JPEG o PDF). Si no lo hay,
            //    se conserva la imagen existente.
            val imagenUrl: String? = imagenUri?.let { subirDocumento(empresaId, it) }

            // 2) Reutilizar la fila existente de la empresa o crearla la
            //    primera vez.
            val existente = restApi.getResponsable(empresaIdFilter = "eq.$empresaId").firstOrNull()
            // The choice between insert and update depends only on whether a row already exists
            // for this company. usuario_id is sent only on insert.
            val guardado = if (existente == null) {
                restApi.createResponsable(
                    EmpresaResponsableInsertDto(
                        empresa_id = empresaId,
                        usuario_id = userId,
                        nombre_completo = nombreCompleto.trim(),
                        tipo_documento = tipoDocumento.valor,
                        numero_documento = numeroDocumento.trim(),
                        documento_imagen_url = imagenUrl,
                    ),
                ).firstOrNull()
            } else {
                // When there is no new upload, imagenUrl is null and the previous document path is
                // kept.
                restApi.updateResponsable(
                    idFilter = "eq.${existente.id}",
                    body = EmpresaResponsableUpdateDto(
                        nombre_completo = nombreCompleto.trim(),
                        tipo_documento = tipoDocumento.valor,
                        numero_documento = numeroDocumento.trim(),
                        documento_imagen_url = imagenUrl ?: existente.documento_imagen_url,
                    ),
                ).firstOrNull()
            }
            // A null row from either the insert or the update branch fails the whole save, after
            // any document upload has already happened.
            val responsable = (guardado
                ?: throw IllegalStateException("No se pudo guardar el responsable.")).toDomain()

            // 3) Se escanea salvo que la fila ya existiera y no cambiaran ni
            //    el documento ni los datos tipados. Un fallo al encolar el
            //    escaneo no marca el guardado como fallido: limite queda null.
            val sinCambios = existente != null &&
                imagenUrl == null &&
                tipoDocumento.valor == existente.tipo_documento &&
                numeroDocumento.trim() == existente.numero_documento
            // Take an existing row with no new file, tipo unchanged and numero " V123 " against
            // the stored "V123". Trimming makes them equal, so sinCambios is true and no scan is
            // requested. Changing only the name never triggers a scan.
            val limite = if (!sinCambios) {
                // Any exception from the OCR request is swallowed here and yields null, while the
                // save result stays successful.
                runCatching { solicitarOcrDocumento(empresaId) }.getOrNull()
            } else null
            ResultadoGuardarResponsable(responsable, limite)
        }
    }

    /**
     * Encola el escaneo OCR del documento de esta empresa. Con 429 devuelve
     * el Retry-After en segundos (null si no viene o no es numérico); en
     * cualquier otro caso devuelve null.
     */
    private suspend fun solicitarOcrDocumento(empresaId: String): Int? {
        // isSuccessful is not checked; only status 429 is inspected.
        val response = functionsApi.ocrDocumento(OcrDocumentoRequestDto(empresa_id = empresaId))
        return if (response.code() == 429) {
            response.headers()["Retry-After"]?.toIntOrNull()
        } else {
            null
        }
    }

    /** Sube el documento desde un Uri y devuelve la ruta en el bucket.
     *  Si el contentType es application/pdf lee los bytes tal cual; en
     *  cualquier otro caso lo trata como imagen y la comprime. */
    private suspend fun subirDocumento(empresaId: String, uri: Uri): String {
        // When the content resolver reports no type or a non-PDF type, the file goes down the
        // image path.
        val esPdf = context.contentResolver.getType(uri) == MIME_PDF
        // The Triple keeps the bytes, the MIME type and the file extension consistent for the
        // upload and the path below.
        val (bytes, contentType, extension) = if (esPdf) {
            Triple(leerPdfAcotado(uri), MIME_PDF, "pdf")
        } else {
            // CompresorImagen.comprimirAJpeg supplies the bytes, and they are always labelled
            // image/jpeg with a .jpg extension.
            Triple(CompresorImagen.comprimirAJpeg(context, uri), "image/jpeg", "jpg")
        }
        // A random name per upload means each new document gets a separate object. The returned
        // path has no bucket prefix and is what gets stored in documento_imagen_url.
        val ruta = "$empresaId/${UUID.randomUUID()}.$extension"
        val upload = storageApi.upload(
            path = "$BUCKET_DOCUMENTOS/$ruta",
            body = bytes.toRequestBody(contentType.toMediaTypeOrNull()),
        )
        if (!upload.isSuccessful) {
            throw IllegalStateException("No se pudo subir el documento (código ${upload.code()}).")
        }
        return ruta
    }

    /**
     * Lee los bytes del PDF con un tope de 4 MB: si lo supera, se rechaza
     * antes de subir en vez de comprimirlo.
     */
    private fun leerPdfAcotado(uri: Uri): ByteArray {
        // openInputStream can return null for an unreadable Uri, and that case is turned into a
        // readable error.
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("No se pudo leer el PDF seleccionado.")
        // use closes the stream on every path, including when the size limit throws.
        return input.use { stream ->
            val buffer = ByteArrayOutputStream()
            // Reading in 8 KB chunks keeps at most MAX_BYTES_PDF plus one chunk in memory before
            // rejecting the file.
            val tmp = ByteArray(8 * 1024)
            while (true) {
                val n = stream.read(tmp)
                if (n == -1) break
                buffer.write(tmp, 0, n)
                // The check runs after every write. A file of exactly 4,194,304 bytes passes, but
                // one extra byte makes buffer.size() exceed the limit and the read stops.
                if (buffer.size() > MAX_BYTES_PDF) {
                    throw IllegalStateException(
                        "El PDF supera los 4 MB. Sube uno más liviano o una foto del documento.",
                    )
                }
            }
            buffer.toByteArray()
        }
    }
}

// ── Storage (documentos/firmas) y validaciones ──────────────────────────────
private const val BUCKET_DOCUMENTOS = "documentos-identidad"
/**
 * Paths stored on rows are relative to these bucket names, and the bucket is prefixed only when
 * storage is called.
 */
private const val BUCKET_FIRMAS = "firmas-sellos"
private const val MIME_PNG = "image/png"
private const val MIME_PDF = "application/pdf"
/**
 * 4 * 1024 * 1024 = 4,194,304 bytes.
 */
private const val MAX_BYTES_PDF = 4 * 1024 * 1024 // 4 MB

// ── Mapeo DTO -> modelo ─────────────────────────────────────────────────────
internal fun EmpresaDto.toDomain() = Empresa(
    id = id,
    rif = rif,
    razonSocial = razon_social,
    direccion = direccion,
    esAgenteRetencion = es_agente_retencion,
    porcentajeRetencionDefault = porcentaje_retencion_default,
    firmaSelloUrl = firma_sello_url,
)

/**
 * tipo_documento is mapped back through TipoDocumento.fromValor, the reverse of the .valor string
 * sent when saving.
 */
internal fun EmpresaResponsableDto.toDomain(): EmpresaResponsable {
    return EmpresaResponsable(
        id = id,
        empresaId = empresa_id,
        nombreCompleto = nombre_completo,
        tipoDocumento = TipoDocumento.fromValor(tipo_documento),
        numeroDocumento = numero_documento,
        documentoImagenUrl = documento_imagen_url,
        verificado = verificado,
        ocrEstado = ocr_estado,
        ocrMotivo = ocr_motivo,
        rechazado = rechazado,
        motivoRechazo = motivo_rechazo,
    )
}
