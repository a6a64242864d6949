package com.jalritix.app.domain.repository

import android.net.Uri
import com.jalritix.app.domain.model.Empresa
import com.jalritix.app.domain.model.EmpresaResponsable
import com.jalritix.app.domain.model.EstadoResponsable
import com.jalritix.app.domain.model.ResultadoGuardarResponsable
import com.jalritix.app.domain.model.ResultadoUnirse
import com.jalritix.app.domain.model.TipoDocumento

/**
 * Every call returns Result except seleccionarEmpresa, which returns nothing and so gives callers
 * no failure signal. In actualizarEmpresa, only direccion may be null.
 */
interface EmpresaRepository {
    suspend fun listarEmpresas(): Result<List<Empresa>>

    /**
     * A successful Result holds null when the company is not among the user's companies.
     */
    suspend fun obtenerEmpresa(empresaId: String): Result<Empresa?>

    /** Crea una empresa nueva. */
    suspend fun crearEmpresa(
        rif: String,
        razonSocial: String,
        direccion: String?,
        porcentajeRetencionDefault: Double,
    ): Result<Empresa>

    /** Edita una empresa existente. */
    suspend fun actualizarEmpresa(
        empresaId: String,
        rif: String,
        razonSocial: String,
        direccion: String?,
        porcentajeRetencionDefault: Double,
    ): Result<Empresa>

    /** Borra una empresa. */
    suspend fun eliminarEmpresa(empresaId: String): Result<Unit>

    /** Selecciona una empresa como activa. */
    suspend fun seleccionarEmpresa(empresaId: String)

    /**
     * Joins a company with a code; the possible outcomes come back as ResultadoUnirse.
     */
    suspend fun unirseConCodigo(codigo: String): Result<ResultadoUnirse>

    /** Estado de la firma+sello de la empresa. */
    suspend fun estadoResponsable(empresaId: String): Result<EstadoResponsable>

    /** Datos del responsable registrado. */
    suspend fun obtenerResponsable(empresaId: String): Result<EmpresaResponsable?>

    /** Baja la imagen de firma y sello por ruta de storage, en memoria. */
    suspend fun descargarImagenFirmaSello(path: String): Result<ByteArray>

    /** Registra al responsable con su imagen de firma y sello. */
    suspend fun guardarResponsable(
        empresaId: String,
        nombreCompleto: String,
        tipoDocumento: TipoDocumento,
        numeroDocumento: String,
        imagenUri: Uri?,
    ): Result<ResultadoGuardarResponsable>

    /** Guarda la imagen PNG de firma y sello. */
    suspend fun guardarFirmaSello(empresaId: String, firmaSelloPng: ByteArray): Result<Empresa>

    /** ¿El usuario autenticado es admin de la empresa? */
    suspend fun esAdminEmpresa(empresaId: String): Result<Boolean>
}
