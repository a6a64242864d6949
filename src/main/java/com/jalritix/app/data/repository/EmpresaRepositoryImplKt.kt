package com.jalritix.app.data.repository

import com.jalritix.app.data.remote.dto.EmpresaDto
import com.jalritix.app.data.remote.dto.EmpresaResponsableDto
import com.jalritix.app.domain.model.Empresa
import com.jalritix.app.domain.model.EmpresaResponsable
import com.jalritix.app.domain.model.TipoDocumento

// ── Storage (documentos/firmas) y validaciones ──────────────────────────────
private const val BUCKET_DOCUMENTOS = "documentos-identidad"
private const val BUCKET_FIRMAS = "firmas-sellos"
private const val MIME_PNG = "image/png"
private const val MIME_PDF = "application/pdf"
/**
 * Binary megabytes: 4 * 1024 * 1024 = 4,194,304 bytes.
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
 * Only the document type is converted, through TipoDocumento.fromValor; every other field is
 * copied as is.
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
