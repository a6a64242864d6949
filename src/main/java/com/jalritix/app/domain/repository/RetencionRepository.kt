package com.jalritix.app.domain.repository

import android.net.Uri
import com.jalritix.app.domain.model.ComprobanteEmitido
import com.jalritix.app.domain.model.ExportacionTxt
import com.jalritix.app.domain.model.Factura
import com.jalritix.app.domain.model.Proveedor
import com.jalritix.app.domain.model.ProximoComprobante
import com.jalritix.app.domain.model.ResultadoAnulacion
import com.jalritix.app.domain.model.ResultadoExtraccion
import com.jalritix.app.domain.model.ResumenQuincena
import com.jalritix.app.domain.model.Retencion
import com.jalritix.app.domain.model.RetencionHistorial
import java.io.File
import java.time.LocalDate

/**
 * Contrato de retenciones.
 */
interface RetencionRepository {

    /** Extrae los datos de una factura a partir de su imagen. */
    suspend fun extraerFactura(
        empresaId: String,
        imagenUri: Uri,
        tipoDocumento: String = "factura",
    ): Result<ResultadoExtraccion>

    /** Guarda una retencion capturada manualmente. */
    suspend fun guardarRetencionManual(
        input: NuevaRetencionInput,
    ): Result<Retencion>

    /** Proveedores de la empresa. */
    suspend fun listarProveedores(
        empresaId: String,
    ): Result<List<Proveedor>>

    /** Crea un proveedor en la empresa; [direccion] es opcional. */
    suspend fun crearProveedor(
        empresaId: String,
        rif: String,
        nombre: String,
        tipoContribuyente: String,
        direccion: String? = null,
    ): Result<Proveedor>

    /** Resumen de la quincena. */
    suspend fun resumenQuincena(
        empresaId: String,
        periodo: String,
        quincena: Int,
    ): Result<ResumenQuincena>

    /** Rol de la usuaria en la empresa. */
    suspend fun rolEnEmpresa(empresaId: String): Result<String>

    /** Proximo numero de comprobante para la empresa y la fecha de emision. */
    suspend fun proximoNumeroComprobante(
        empresaId: String,
        fechaEmision: LocalDate,
    ): Result<ProximoComprobante>

    /** Exporta la quincena como TXT. */
    suspend fun exportarTxt(
        empresaId: String,
        periodo: String,
        quincena: Int,
    ): Result<ExportacionTxt>

    /** Marca la quincena como declarada. */
    suspend fun registrarDeclaracionTxt(
        empresaId: String,
        periodo: String,
        quincena: Int,
        filas: Int? = null,
        totalIvaRetenido: Double? = null,
    ): Result<Unit>

    /** Estado de declaracion de la quincena. */
    suspend fun quincenaDeclarada(
        empresaId: String,
        periodo: String,
        quincena: Int,
    ): Result<String?>

    /** Facturas del proveedor que pueden ser afectadas, filtradas por [query]. */
    suspend fun buscarFacturasAfectables(
        empresaId: String,
        proveedorId: String,
        query: String,
    ): Result<List<Factura>>

    /** Emite el comprobante de la retencion. */
    suspend fun emitirComprobante(
        retencionId: String,
        fechaEmision: LocalDate? = null,
        numeroInicial: String? = null,
    ): Result<ComprobanteEmitido>

    /** Descarga el PDF del comprobante y devuelve el archivo. */
    suspend fun descargarComprobante(
        pdfPath: String,
        numeroComprobante: String,
    ): Result<File>

    /** Lista paginada de comprobantes. */
    suspend fun listarRetenciones(
        empresaId: String,
        filtros: FiltrosHistorial,
        offset: Int,
        limite: Int = 50,
    ): Result<List<RetencionHistorial>>

    /** Anula un comprobante indicando el motivo. */
    suspend fun anularComprobante(
        retencionId: String,
        motivo: String,
        confirmarDeclarada: Boolean = false,
    ): Result<ResultadoAnulacion>
}
