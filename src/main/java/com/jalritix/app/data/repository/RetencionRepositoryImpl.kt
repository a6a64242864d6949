/*
 * Implements the retention repository over three remote clients: a REST API, file storage and
 * remote functions. Every public method switches to the IO dispatcher and wraps its work in
 * runCatching, so any exception, including the ones raised with error(), comes back as a failed
 * Result. Reads and inserts send the company id as an "eq." filter string. Extraction uploads a
 * compressed invoice image before the remote read, so every outcome that does not throw carries
 * the storage path. Manual saves insert the invoice and then a retention that points to its id.
 * Downloads and exports go into the app cache through a temp file. File-level helpers build the
 * sanitized search filters and map DTOs to domain models.
 */
package com.jalritix.app.data.repository

import android.content.Context
import android.net.Uri
import com.jalritix.app.core.CompresorImagen
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.data.remote.FunctionsApi
import com.jalritix.app.data.remote.RestApi
import com.jalritix.app.data.remote.StorageApi
import com.jalritix.app.data.remote.dto.AnularComprobanteRpcDto
import com.jalritix.app.data.remote.dto.CamposFacturaDto
import com.jalritix.app.data.remote.dto.ExportarTxtRequestDto
import com.jalritix.app.data.remote.dto.ExportarTxtResponseDto
import com.jalritix.app.data.remote.dto.ExtraerFacturaRequestDto
import com.jalritix.app.data.remote.dto.FacturaDto
import com.jalritix.app.data.remote.dto.FacturaInsertDto
import com.jalritix.app.data.remote.dto.GenerarComprobanteRequestDto
import com.jalritix.app.data.remote.dto.GenerarComprobanteResponseDto
import com.jalritix.app.data.remote.dto.HistorialRetencionDto
import com.jalritix.app.data.remote.dto.ProveedorDto
import com.jalritix.app.data.remote.dto.ProveedorInsertDto
import com.jalritix.app.data.remote.dto.ProximoComprobanteDto
import com.jalritix.app.data.remote.dto.ProximoComprobanteRpcDto
import com.jalritix.app.data.remote.dto.RegistrarDeclaracionTxtRpcDto
import com.jalritix.app.data.remote.dto.ResumenQuincenaDto
import com.jalritix.app.data.remote.dto.ResumenQuincenaRpcDto
import com.jalritix.app.data.remote.dto.RetencionDto
import com.jalritix.app.data.remote.dto.RetencionInsertDto
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.model.ComprobanteEmitido
import com.jalritix.app.domain.model.CreditosAgotadosException
import com.jalritix.app.domain.model.ExportacionTxt
import com.jalritix.app.domain.model.Factura
import com.jalritix.app.domain.model.FacturaExtraida
import com.jalritix.app.domain.model.Proveedor
import com.jalritix.app.domain.model.ProximoComprobante
import com.jalritix.app.domain.model.ResultadoAnulacion
import com.jalritix.app.domain.model.ResultadoExtraccion
import com.jalritix.app.domain.model.ResumenQuincena
import com.jalritix.app.domain.model.Retencion
import com.jalritix.app.domain.model.RetencionHistorial
import com.jalritix.app.domain.repository.FiltrosHistorial
import com.jalritix.app.domain.repository.NuevaRetencionInput
import com.jalritix.app.domain.repository.RetencionRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Repositorio de retenciones. Lee y escribe vía PostgREST filtrando por `empresaId`,
 * usa RPC para comprobantes, resúmenes y declaraciones, y las funciones remotas para
 * extraer facturas, emitir comprobantes y exportar el TXT; la imagen de la factura se
 * sube primero a Storage. Todo corre en [Dispatchers.IO].
 */
class RetencionRepositoryImpl @Inject constructor(
    private val restApi: RestApi,
    private val storageApi: StorageApi,
    private val functionsApi: FunctionsApi,
    private val json: Json,
    private val sessionManager: SessionManager,
    @ApplicationContext private val context: Context,
) : RetencionRepository {

    /**
     * Lists the company's providers by passing its id as an equality filter, and maps each row
     * with the private ProveedorDto mapper below.
     */
    override suspend fun listarProveedores(empresaId: String): Result<List<Proveedor>> =
        withContext(Dispatchers.IO) {
            runCatching {
                restApi.getProveedores(empresaIdFilter = "eq.$empresaId").map { it.toDomain() }
            }
        }

    /**
     * Trims every text input before insert. A blank tipoContribuyente or direccion is sent as
     * null, while rif and nombre are sent trimmed even if blank.
     */
    override suspend fun crearProveedor(
        empresaId: String,
        rif: String,
        nombre: String,
        tipoContribuyente: String,
        direccion: String?,
    ): Result<Proveedor> = withContext(Dispatchers.IO) {
        runCatching {
            // The insert returns a list of created rows and only the first is used. An empty list
            // raises error(), which runCatching turns into a failed Result.
            val creado = restApi.createProveedor(
                ProveedorInsertDto(
                    empresaId,
                    rif.trim(),
                    nombre.trim(),
                    tipoContribuyente.trim().takeIf { it.isNotBlank() },
                    direccion?.trim()?.takeIf { it.isNotBlank() },
                ),
            ).firstOrNull()
                ?: error("No se pudo crear el proveedor.")
            creado.toDomain()
        }
    }

    /**
     * The query goes through filtroNumeroFactura, so " 00(12) " becomes "ilike.*0012*". A blank or
     * all-symbol query gives a null number filter, and only the company and provider filters are
     * passed with a value.
     */
    override suspend fun buscarFacturasAfectables(
        empresaId: String,
        proveedorId: String,
        query: String,
    ): Result<List<Factura>> = withContext(Dispatchers.IO) {
        runCatching {
            restApi.getFacturasAfectables(
                empresaIdFilter = "eq.$empresaId",
                proveedorFilter = "eq.$proveedorId",
                numeroFilter = filtroNumeroFactura(query),
            ).map { it.toDomain() }
        }
    }

    /**
     * The upload comes first on purpose: if it throws, the remote function is never called. Once
     * it succeeds, the 429, unusable-read and success branches all return rutaImagen, so the
     * caller can reuse the stored image for manual entry.
     */
    override suspend fun extraerFactura(
        empresaId: String,
        imagenUri: Uri,
        tipoDocumento: String,
    ): Result<ResultadoExtraccion> = withContext(Dispatchers.IO) {
        runCatching {
            val rutaImagen = subirFactura(empresaId, imagenUri)

            val respuesta = functionsApi.extraerFactura(
                ExtraerFacturaRequestDto(
                    empresaId,
                    rutaImagen,
                    tipoDocumento,
                ),
            )

            // HTTP 429: el servicio está ocupado. La imagen ya está en Storage, así que
            // se devuelve su ruta junto con los segundos de espera de `Retry-After`.
            if (respuesta.code() == 429) {
                // Only a whole number of seconds is accepted. A missing header, or a non-numeric
                // value such as the HTTP-date form of Retry-After, leaves limiteSegundos null.
                val segundos = respuesta.headers()["Retry-After"]?.toIntOrNull()
                return@runCatching ResultadoExtraccion(
                    imagenPath = rutaImagen,
                    limiteSegundos = segundos,
                )
            }

            // HTTP 402: se agotaron los créditos; se lanza [CreditosAgotadosException]
            // con el mensaje de la función en vez del genérico de la rama !isSuccessful.
            if (respuesta.code() == 402) {
                // This check runs before isSuccessful and body(), because a 402 would otherwise
                // fall into the generic branch below. The error body is read only here.
                throw creditosAgotados(respuesta.errorBody()?.string())
            }

            val dto = respuesta.body()
            // Any other non-2xx status, or a 2xx response with no body, becomes a failed Result
            // whose message includes the HTTP code.
            if (!respuesta.isSuccessful || dto == null) {
                error("No se pudo leer la factura (código ${respuesta.code()}).")
            }

            // Only the "leido" state with non-null campos yields extracted data. The
            // currency-conversion flag and the exchange rate travel with the fields, so amounts
            // converted from USD can be recognized later.
            if (dto.estado == "leido" && dto.campos != null) {
                ResultadoExtraccion(
                    facturaExtraida = dto.campos.toDomain(
                        imagenPath = rutaImagen,
                        montosConvertidosDeUsd = dto.moneda_convertida,
                        tasaCambio = dto.tasa_cambio,
                    ),
                    imagenPath = rutaImagen,
                )
            } else {
                // Lectura no utilizable: el usuario captura a mano, pero la imagen
                // ya quedó en Storage y se propaga su ruta.
                ResultadoExtraccion(null, rutaImagen, true)
            }
        }
    }

    /**
     * Performs two inserts in order: the invoice first, because the retention row needs the id it
     * gets back. The monetary amounts pass through CalculoRetencion.redondear, while alicuotaIva
     * and porcentajeRetencion are sent unchanged. The invoice state is always written as
     * "procesada".
     */
    override suspend fun guardarRetencionManual(input: NuevaRetencionInput): Result<Retencion> =
        withContext(Dispatchers.IO) {
            runCatching {
                val factura = restApi.createFactura(
                    FacturaInsertDto(
                        input.empresaId,
                        input.proveedorId,
                        input.numeroFactura?.trim()?.takeIf { it.isNotBlank() },
                        input.numeroControl?.trim()?.takeIf { it.isNotBlank() },
                        input.fecha.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        CalculoRetencion.redondear(input.totalFactura),
                        CalculoRetencion.redondear(input.baseExenta),
                        CalculoRetencion.redondear(input.baseGravada),
                        input.alicuotaIva,
                        CalculoRetencion.redondear(input.montoIva),
                        CalculoRetencion.redondear(input.montoIgtf),
                        input.imagenUrl,
                        "procesada",
                        input.tipoDocumento,
                        input.facturaAfectadaId,
                        CalculoRetencion.redondear(input.montoIslr),
                        input.concepto?.trim()?.takeIf { it.isNotBlank() },
                    ),
                ).firstOrNull()
                    ?: error("No se pudo guardar la factura.")

                // The withheld amount is computed from the raw input montoIva, not from the
                // rounded value stored with the invoice.
                val ivaRetenido = CalculoRetencion.ivaRetenido(input.montoIva, input.porcentajeRetencion)
                // The state is "exenta" when montoIva is zero or negative and "pendiente"
                // otherwise. Periodo and quincena are both derived from the invoice date through
                // CalculoRetencion.
                restApi.createRetencion(
                    RetencionInsertDto(
                        input.empresaId,
                        factura.id,
                        input.porcentajeRetencion,
                        ivaRetenido,
                        CalculoRetencion.periodo(input.fecha),
                        CalculoRetencion.quincena(input.fecha),
                        if (input.montoIva <= 0.0) "exenta" else "pendiente",
                    ),
                ).firstOrNull()?.toDomain() ?: error("No se pudo guardar la retención.")
            }
        }

    /**
     * A null fechaEmision or numeroInicial is forwarded as null. A non-null date is sent in ISO
     * local-date form.
     */
    override suspend fun emitirComprobante(
        retencionId: String,
        fechaEmision: LocalDate?,
        numeroInicial: String?,
    ): Result<ComprobanteEmitido> = withContext(Dispatchers.IO) {
        runCatching {
            val respuesta = functionsApi.generarComprobante(
                GenerarComprobanteRequestDto(
                    retencionId,
                    fechaEmision?.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    numeroInicial,
                ),
            )
            // A 402 is turned into CreditosAgotadosException before the generic failure check, the
            // same way as in extraerFactura.
            if (respuesta.code() == 402) {
                throw creditosAgotados(respuesta.errorBody()?.string())
            }
            val dto = respuesta.body()
            if (!respuesta.isSuccessful || dto == null) {
                // El cuerpo de error de la función puede traer un mensaje legible.
                val errorCuerpo = respuesta.errorBody()?.string()
                    ?.let { runCatching { json.decodeFromString<GenerarComprobanteResponseDto>(it) }.getOrNull() }
                // The message comes from the function's error field when the error body parses as
                // GenerarComprobanteResponseDto. Otherwise a generic text with the HTTP code is
                // used.
                error(errorCuerpo?.error ?: "No se pudo emitir el comprobante (código ${respuesta.code()}).")
            }
            // The mapper throws when numero_comprobante is missing, so even a 2xx response without
            // a number ends as a failed Result.
            dto.toDomain()
        }
    }

    /**
     * Asks the RPC for the number the next voucher would get on the given date, in ISO local-date
     * form. The result includes whether that number may be edited, which fits the numeroInicial
     * argument of emitirComprobante.
     */
    override suspend fun proximoNumeroComprobante(
        empresaId: String,
        fechaEmision: LocalDate,
    ): Result<ProximoComprobante> = withContext(Dispatchers.IO) {
        runCatching {
            restApi.proximoNumeroComprobante(
                ProximoComprobanteRpcDto(
                    empresaId,
                    fechaEmision.format(DateTimeFormatter.ISO_LOCAL_DATE),
                ),
            ).toDomain()
        }
    }

    /**
     * The cache location mirrors the directories of pdfPath under cacheDir/comprobantes, with the
     * file named after numeroComprobante. For example, pdfPath "a/b/x.pdf" with number "N1" gives
     * comprobantes/a/b/N1.pdf. A pdfPath without '/' gives an empty parent, so the file sits in
     * the cache root.
     */
    override suspend fun descargarComprobante(
        pdfPath: String,
        numeroComprobante: String,
    ): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            val carpeta = File(File(context.cacheDir, "comprobantes"), pdfPath.substringBeforeLast('/', ""))
            val salida = File(carpeta, "$numeroComprobante.pdf")
            // Se verifica que el destino real siga contenido en el caché de comprobantes
            // (un valor con '..' no puede escapar del directorio esperado).
            val raiz = File(context.cacheDir, "comprobantes").canonicalPath
            // The separator is appended so that a sibling directory whose name merely starts with
            // "comprobantes" does not pass the prefix check.
            if (!salida.canonicalPath.startsWith(raiz + File.separator)) {
                throw IllegalArgumentException("Ruta de comprobante invalida.")
            }
            salida.parentFile?.mkdirs()
            // The check uses the final destination, which receives content only after a full
            // write, so any non-empty file here is returned without a network call.
            if (salida.length() > 0L) return@runCatching salida // ya en caché: evita re-descarga
            // The storage path uses the full pdfPath, including its own file name. Only the cached
            // copy is named after the voucher number.
            val respuesta = storageApi.download("$BUCKET_COMPROBANTES/$pdfPath")
            val cuerpo = respuesta.body()
            if (!respuesta.isSuccessful || cuerpo == null) {
                error("No se pudo descargar el comprobante (código ${respuesta.code()}).")
            }
            // Se escribe a un temporal y se renombra al final, para no dejar un PDF
            // truncado que luego se considere "en caché".
            val tmp = File.createTempFile("comprobante", ".tmp", File(context.cacheDir, "comprobantes"))
            try {
                cuerpo.byteStream().use { entrada -> tmp.outputStream().use { salidaStream -> entrada.copyTo(salidaStream) } }
                // Si el renombrado falla, se copia sobre el destino.
                if (!tmp.renameTo(salida)) {
                    tmp.copyTo(salida, overwrite = true)
                }
            } finally {
                // After a successful rename the temp file no longer exists and delete just returns
                // false. After the copy fallback, this removes the leftover.
                tmp.delete()
            }
            salida
        }
    }

    /**
     * Pages through the history with offset and limite. Each null filter field is passed as null,
     * and the free-text search goes through filtroBusqueda to become an or() clause.
     */
    override suspend fun listarRetenciones(
        empresaId: String,
        filtros: FiltrosHistorial,
        offset: Int,
        limite: Int,
    ): Result<List<RetencionHistorial>> = withContext(Dispatchers.IO) {
        runCatching {
            restApi.getHistorial(
                empresaIdFilter = "eq.$empresaId",
                limit = limite,
                offset = offset,
                periodoFilter = filtros.periodo?.let { "eq.$it" },
                quincenaFilter = filtros.quincena?.let { "eq.$it" },
                estadoFilter = filtros.estado?.let { "eq.$it" },
                proveedorFilter = filtros.proveedorId?.let { "eq.$it" },
                busquedaFilter = filtroBusqueda(filtros.busqueda),
            ).map { it.toDomain() }
        }
    }

    /**
     * Fetches the totals for one period and quincena through an RPC and maps them to emitted
     * amount, pending count and emitted count.
     */
    override suspend fun resumenQuincena(
        empresaId: String,
        periodo: String,
        quincena: Int,
    ): Result<ResumenQuincena> = withContext(Dispatchers.IO) {
        runCatching {
            restApi.resumenQuincena(
                ResumenQuincenaRpcDto(
                    empresaId,
                    periodo,
                    quincena,
                ),
            ).toDomain()
        }
    }

    /**
     * Looks up the current session user's membership row in the company. When no row comes back,
     * the role defaults to "operador".
     */
    override suspend fun rolEnEmpresa(empresaId: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val empresaFilter = "eq.$empresaId"
            val uidFilter = "eq.${sessionManager.current().userId.orEmpty()}"
            restApi.getMembresia(empresaFilter, uidFilter).firstOrNull()?.rol ?: "operador"
        }
    }

    /**
     * The reason is trimmed before the RPC. The three response fields are copied straight into
     * ResultadoAnulacion, so it carries back whether confirmation is required and the declaration
     * data the RPC reports.
     */
    override suspend fun anularComprobante(
        retencionId: String,
        motivo: String,
        confirmarDeclarada: Boolean,
    ): Result<ResultadoAnulacion> = withContext(Dispatchers.IO) {
        runCatching {
            val dto = restApi.anularComprobante(
                AnularComprobanteRpcDto(
                    retencionId,
                    motivo.trim(),
                    confirmarDeclarada,
                ),
            )
            ResultadoAnulacion(
                requiereConfirmacion = dto.requiere_confirmacion,
                declaradaEn = dto.declarada_en,
                postDeclaracion = dto.post_declaracion,
            )
        }
    }

    /**
     * Returns declarada_en for the matching declaration, or null when no row matches.
     */
    override suspend fun quincenaDeclarada(
        empresaId: String,
        periodo: String,
        quincena: Int,
    ): Result<String?> = withContext(Dispatchers.IO) {
        runCatching {
            // PostgREST devuelve una lista (vacía si no existe la declaración).
            restApi.getDeclaracionQuincena(
                empresaIdFilter = "eq.$empresaId",
                periodoFilter = "eq.$periodo",
                quincenaFilter = "eq.$quincena",
            ).firstOrNull()?.declarada_en
        }
    }

    /**
     * The RPC's return value is ignored and the call reports only success or failure. A null filas
     * or totalIvaRetenido is forwarded as null.
     */
    override suspend fun registrarDeclaracionTxt(
        empresaId: String,
        periodo: String,
        quincena: Int,
        filas: Int?,
        totalIvaRetenido: Double?,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            restApi.registrarDeclaracionTxt(
                RegistrarDeclaracionTxtRpcDto(
                    empresaId,
                    periodo,
                    quincena,
                    filas,
                    totalIvaRetenido,
                ),
            )
            Unit
        }
    }

    /**
     * Unlike extraction and emission, this path has no 402 branch: every non-2xx status goes
     * through the same error-body parsing.
     */
    override suspend fun exportarTxt(
        empresaId: String,
        periodo: String,
        quincena: Int,
    ): Result<ExportacionTxt> = withContext(Dispatchers.IO) {
        runCatching {
            val respuesta = functionsApi.exportarTxtSeniat(
                ExportarTxtRequestDto(empresaId, periodo, quincena),
            )
            val dto = respuesta.body()
            if (!respuesta.isSuccessful || dto == null) {
                // El cuerpo de error de la función puede traer un mensaje legible.
                val errorCuerpo = respuesta.errorBody()?.string()
                    ?.let { runCatching { json.decodeFromString<ExportarTxtResponseDto>(it) }.getOrNull() }
                error(errorCuerpo?.error ?: "No se pudo generar el archivo (código ${respuesta.code()}).")
            }

            // A 2xx response still fails if either the file name or the content is absent.
            val nombre = dto.nombre_archivo ?: error("Respuesta sin nombre de archivo.")
            val contenido = dto.contenido ?: error("Respuesta sin contenido.")
            val carpeta = File(context.cacheDir, "exportaciones").apply { mkdirs() }
            // The file name comes from the server response, so a later export with the same name
            // replaces the earlier file through the rename or the copy fallback.
            val salida = File(carpeta, nombre)
            val tmp = File.createTempFile("exportacion", ".tmp", carpeta)
            try {
                tmp.writeText(contenido, Charsets.UTF_8)
                if (!tmp.renameTo(salida)) tmp.copyTo(salida, overwrite = true)
            } finally {
                tmp.delete()
            }

            // Returns the written file together with the server's row count, withheld total and
            // warnings, so the caller can show them and pass them on to registrarDeclaracionTxt.
            ExportacionTxt(
                nombreArchivo = nombre,
                filas = dto.filas,
                totalIvaRetenido = dto.total_iva_retenido,
                advertencias = dto.advertencias,
                archivo = salida,
            )
        }
    }

    /**
     * Traduce el cuerpo de error de una respuesta HTTP **402** de una función remota
     * en el [CreditosAgotadosException] que consume la UI. Si el cuerpo no es el JSON
     * esperado, se usa un mensaje genérico que igualmente indica que hay que recargar.
     */
    private fun creditosAgotados(errorBody: String?): CreditosAgotadosException {
        // The body is parsed as GenerarComprobanteResponseDto even when the 402 comes from the
        // extraction function, and only its error field is read. A null body, a parse failure or a
        // missing field all fall back to the fixed text.
        val mensaje = errorBody
            ?.let { runCatching { json.decodeFromString<GenerarComprobanteResponseDto>(it) }.getOrNull() }
            ?.error
            ?: "Te quedaste sin créditos. Recarga un paquete para continuar."
        return CreditosAgotadosException(mensaje)
    }

    /**
     * Comprime la imagen y la sube al bucket `facturas` bajo
     * `{empresaId}/{uuid}.jpg`.
     */
    private suspend fun subirFactura(empresaId: String, uri: Uri): String {
        // Compression is bounded by FACTURA_MAX_BYTES and FACTURA_MAX_LADO, and the bytes are then
        // uploaded as image/jpeg.
        val bytes = CompresorImagen.comprimirAJpeg(
            context = context,
            uri = uri,
            maxBytes = FACTURA_MAX_BYTES,
            maxLado = FACTURA_MAX_LADO,
        )
        // A random UUID name means repeated uploads of the same image never collide. The company
        // id as first segment groups the images per company.
        val ruta = "$empresaId/${UUID.randomUUID()}.jpg"
        val respuesta = storageApi.upload(
            path = "$BUCKET_FACTURAS/$ruta",
            body = bytes.toRequestBody("image/jpeg".toMediaType()),
        )
        // Throwing here aborts extraerFactura before the remote read, and runCatching there turns
        // it into a failed Result.
        if (!respuesta.isSuccessful) {
            error("No se pudo subir la factura (código ${respuesta.code()}).")
        }
        // Ruta relativa al bucket `facturas`.
        return ruta
    }
}

/**
 * Bucket names used as the first segment of storage paths: facturas for uploads in subirFactura,
 * comprobantes for downloads in descargarComprobante.
 */
private const val BUCKET_FACTURAS = "facturas"

private const val BUCKET_COMPROBANTES = "comprobantes"

/** Lado mayor máximo, en píxeles, de la imagen de factura. */
private const val FACTURA_MAX_LADO = 2048

/** Tamaño máximo, en bytes, de la imagen de factura (2 MiB). */
private const val FACTURA_MAX_BYTES = 2_097_152

/**
 * Construye la cláusula `.or()` de PostgREST que busca [termino] con `ilike` en el
 * número de comprobante, número de factura, número de control y nombre y RIF del
 * proveedor. Se quitan comas, paréntesis, comillas dobles y barras invertidas para que
 * el término no altere la estructura del filtro. Devuelve null si no queda término.
 */
internal fun filtroBusqueda(termino: String?): String? {
    // For example, " A,(b) " becomes "Ab" and yields "(numero_comprobante.ilike.*Ab*,…)". Input
    // made only of stripped characters, such as "(,)", returns null.
    val limpio = termino
        ?.trim()
        ?.replace(Regex("""[,()"\\]"""), "") // neutraliza metachars de PostgREST / query
        ?.takeIf { it.isNotBlank() }
        ?: return null
    return "(numero_comprobante.ilike.*$limpio*," +
        "numero_factura.ilike.*$limpio*," +
        "numero_control.ilike.*$limpio*," +
        "proveedor_nombre.ilike.*$limpio*," +
        "proveedor_rif.ilike.*$limpio*)"
}

/**
 * Filtro `ilike.*…*` para el número de factura, saneado igual que [filtroBusqueda].
 * Devuelve null si no hay término.
 */
internal fun filtroNumeroFactura(query: String?): String? {
    // Uses the same trimming and character removal as filtroBusqueda, but returns a single ilike
    // operand for the invoice-number column.
    val limpio = query
        ?.trim()
        ?.replace(Regex("""[,()"\\]"""), "")
        ?.takeIf { it.isNotBlank() }
        ?: return null
    return "ilike.*$limpio*"
}

/**
 * Convierte a dominio los campos extraídos de la factura, junto con la ruta de la
 * imagen y, si los montos se convirtieron desde USD, la tasa de cambio usada.
 */
internal fun CamposFacturaDto.toDomain(
    imagenPath: String,
    montosConvertidosDeUsd: Boolean = false,
    tasaCambio: Double? = null
): FacturaExtraida =
    FacturaExtraida(
        rifProveedor = rif_proveedor,
        nombreProveedor = nombre_proveedor,
        numeroFactura = numero_factura,
        numeroControl = numero_control,
        fecha = fecha,
        baseExenta = base_exenta,
        baseGravada = base_gravada,
        alicuotaIva = alicuota_iva,
        montoIva = monto_iva,
        montoIgtf = monto_igtf,
        totalFactura = total_factura,
        imagenPath = imagenPath,
        montosConvertidosDeUsd = montosConvertidosDeUsd,
        tasaCambio = tasaCambio,
        tipoDocumentoDetectado = tipo_documento_detectado,
        numeroFacturaAfectada = numero_factura_afectada,
        concepto = concepto,
        rifCliente = rif_cliente,
        nombreCliente = nombre_cliente
    )

/** Factura mapeada desde PostgREST. */
internal fun FacturaDto.toDomain(): Factura = Factura(
    id = id,
    numeroFactura = numero_factura,
    numeroControl = numero_control,
    fecha = fecha,
    totalFactura = total_factura,
    baseExenta = base_exenta,
    baseGravada = base_gravada,
    alicuotaIva = alicuota_iva,
    montoIva = monto_iva,
    montoIgtf = monto_igtf,
    tipoDocumento = tipo_documento,
    facturaAfectadaId = factura_afectada_id,
    montoIslr = monto_islr,
    concepto = concepto
)

/**
 * A missing numero_comprobante throws IllegalArgumentException. A missing fecha_emision becomes an
 * empty string, and pdf_path and pdf_generado are passed through unchanged.
 */
internal fun GenerarComprobanteResponseDto.toDomain(): ComprobanteEmitido {
    val numero = numero_comprobante
        ?: throw IllegalArgumentException("Respuesta sin numero de comprobante.")
    return ComprobanteEmitido(
        numeroComprobante = numero,
        fechaEmision = fecha_emision.orEmpty(),
        pdfPath = pdf_path,
        pdfGenerado = pdf_generado
    )
}

/**
 * A direct field copy of the RPC summary row.
 */
internal fun ResumenQuincenaDto.toDomain(): ResumenQuincena = ResumenQuincena(
    totalEmitido = total_emitido,
    pendientes = pendientes,
    emitidas = emitidas
)

/**
 * Copies the proposed number and the editable flag from the RPC response.
 */
internal fun ProximoComprobanteDto.toDomain(): ProximoComprobante = ProximoComprobante(
    numero = numero,
    editable = editable
)

/**
 * Field-for-field mapper used only by listarProveedores and crearProveedor.
 */
private fun ProveedorDto.toDomain(): Proveedor = Proveedor(
    id = id,
    empresaId = empresa_id,
    rif = rif,
    nombre = nombre,
    tipoContribuyente = tipo_contribuyente,
    direccion = direccion
)

/**
 * Field-for-field mapper for the single row returned by the retention insert.
 */
private fun RetencionDto.toDomain(): Retencion = Retencion(
    id = id,
    empresaId = empresa_id,
    facturaId = factura_id,
    numeroComprobante = numero_comprobante,
    porcentajeRetencion = porcentaje_retencion,
    ivaRetenido = iva_retenido,
    periodo = periodo,
    quincena = quincena,
    estado = estado
)

/**
 * Splits one flat history row into a Retencion and a Factura. The Factura id reuses factura_id and
 * its date comes from factura_fecha. The provider, emission, annulment and affected-invoice fields
 * stay on RetencionHistorial itself.
 */
internal fun HistorialRetencionDto.toDomain(): RetencionHistorial = RetencionHistorial(
    retencion = Retencion(
        id = id,
        empresaId = empresa_id,
        facturaId = factura_id,
        numeroComprobante = numero_comprobante,
        porcentajeRetencion = porcentaje_retencion,
        ivaRetenido = iva_retenido,
        periodo = periodo,
        quincena = quincena,
        estado = estado
    ),
    factura = Factura(
        id = factura_id,
        numeroFactura = numero_factura,
        numeroControl = numero_control,
        fecha = factura_fecha,
        totalFactura = total_factura,
        baseExenta = base_exenta,
        baseGravada = base_gravada,
        alicuotaIva = alicuota_iva,
        montoIva = monto_iva,
        montoIgtf = monto_igtf,
        tipoDocumento = tipo_documento,
        facturaAfectadaId = factura_afectada_id,
        montoIslr = monto_islr,
        concepto = concepto
    ),
    proveedorNombre = proveedor_nombre,
    proveedorRif = proveedor_rif,
    fechaEmision = fecha_emision,
    pdfUrl = pdf_url,
    anuladaEn = anulada_en,
    motivoAnulacion = motivo_anulacion,
    anuladaPostDeclaracion = anulada_post_declaracion,
    numeroFacturaAfectada = numero_factura_afectada,
    numeroControlAfectado = numero_control_afectado,
    fechaFacturaAfectada = fecha_factura_afectada,
    totalFacturaAfectada = total_factura_afectada
)
