package com.jalritix.app.data.remote.dto

import com.jalritix.app.domain.model.ConfigPago
import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.domain.model.PaqueteCreditos
import com.jalritix.app.domain.model.SaldoCreditos
import com.jalritix.app.domain.model.TasaBcv
import java.time.LocalDate
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

fun EstadoCreditosDto.toDomain() = SaldoCreditos(saldo = saldo, trial = trial)

/**
 * Gives null when creditos is null, so a package without a credit count produces no
 * PaqueteCreditos.
 */
fun PaqueteDto.toDomain() = creditos?.let {
    PaqueteCreditos(codigo = codigo, nombre = nombre, creditos = it, precioUsd = precio_usd)
}

/**
 * Copies every field one to one, renaming snake_case properties to camelCase without converting
 * any value.
 */
fun PagoDto.toDomain() = PagoReportado(
    id = id,
    metodo = metodo,
    referencia = referencia,
    monto = monto,
    moneda = moneda,
    planCodigo = plan_codigo,
    estado = estado,
    notas = notas,
    capturaPath = captura_path,
    titularTipoDocumento = titular_tipo_documento,
    titularDocumento = titular_documento,
    titularTelefono = titular_telefono,
    titularBanco = titular_banco,
    conFactura = con_factura,
    montoBaseUsd = monto_base_usd,
    montoIvaUsd = monto_iva_usd,
    montoIgtfUsd = monto_igtf_usd,
    tasaBcv = tasa_bcv,
    facturaNombre = factura_nombre,
    facturaRif = factura_rif,
    facturaDomicilio = factura_domicilio,
    facturaNumero = factura_numero,
    facturaEmitidaEn = factura_emitida_en,
    createdAt = created_at,
)

/**
 * LocalDate.parse needs ISO yyyy-MM-dd text and throws DateTimeParseException on anything else.
 */
fun TasaCambioDto.toDomain() = TasaBcv(fecha = LocalDate.parse(fecha), tasa = tasa)

fun ConfigPagoDto.toDomain(): ConfigPago {
    // Pasa cada campo a texto simple y omite los vacios.
    val campos = datos
        .mapNotNull { (clave, valor) ->
            val texto = (valor as? JsonPrimitive)?.contentOrNull
            if (texto.isNullOrBlank()) null else clave to texto
        }
        .toMap()
    return ConfigPago(
        id = id,
        metodo = metodo,
        etiqueta = etiqueta,
        datos = campos,
        orden = orden,
    )
}
