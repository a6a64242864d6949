package com.jalritix.app.data.repository

import com.jalritix.app.data.remote.dto.CamposFacturaDto
import com.jalritix.app.data.remote.dto.FacturaDto
import com.jalritix.app.data.remote.dto.GenerarComprobanteResponseDto
import com.jalritix.app.data.remote.dto.HistorialRetencionDto
import com.jalritix.app.data.remote.dto.ProveedorDto
import com.jalritix.app.data.remote.dto.ProximoComprobanteDto
import com.jalritix.app.data.remote.dto.ResumenQuincenaDto
import com.jalritix.app.data.remote.dto.RetencionDto
import com.jalritix.app.domain.model.ComprobanteEmitido
import com.jalritix.app.domain.model.Factura
import com.jalritix.app.domain.model.FacturaExtraida
import com.jalritix.app.domain.model.Proveedor
import com.jalritix.app.domain.model.ProximoComprobante
import com.jalritix.app.domain.model.ResumenQuincena
import com.jalritix.app.domain.model.Retencion
import com.jalritix.app.domain.model.RetencionHistorial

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
    // Trimming happens before the characters are stripped, so a term made only of those
    // characters, such as "(,)", ends up blank and gives null instead of an empty filter.
    val limpio = termino
        ?.trim()
        ?.replace(Regex("""[,()"\\]"""), "") // neutraliza metachars de PostgREST / query
        ?.takeIf { it.isNotBlank() }
        ?: return null
    // PostgREST reads each `*` as a SQL `%` wildcard, and commas separate the OR branches. For the
    // term "A12" this yields "(numero_comprobante.ilike.*A12*,numero_factura.ilike.*A12*,…)", with
    // five branches.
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
    val limpio = query
        ?.trim()
        ?.replace(Regex("""[,()"\\]"""), "")
        ?.takeIf { it.isNotBlank() }
        ?: return null
    // Only the operator and value are returned, in query-parameter form, so the caller supplies
    // the column. For example, "F-7" gives "ilike.*F-7*".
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
        tasaCambioUsada = tasaCambio,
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
 * Throws when numero_comprobante is missing, because a receipt cannot be shown without its number.
 * A missing fecha_emision becomes an empty string.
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

internal fun ResumenQuincenaDto.toDomain(): ResumenQuincena = ResumenQuincena(
    totalEmitido = total_emitido,
    pendientes = pendientes,
    emitidas = emitidas
)

internal fun ProximoComprobanteDto.toDomain(): ProximoComprobante = ProximoComprobante(
    numero = numero,
    editable = editable
)

/**
 * Used only inside this file.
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
 * This mirrors the Retencion built in the HistorialRetencionDto mapping below, so a field added to
 * Retencion must be set in both places.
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
 * This history row is flat. The embedded Factura takes its id from the row's factura_id and its
 * date from factura_fecha, not from fecha_emision, which is the receipt's issue date.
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
