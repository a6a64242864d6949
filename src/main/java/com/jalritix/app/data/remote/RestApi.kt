/*
 * Declares the Retrofit calls the app makes against a PostgREST backend: plain table reads and
 * writes plus POSTs to database functions under "rpc/". Filter arguments are sent as raw PostgREST
 * query values, so callers must include the operator, for example "eq.<id>" becomes
 * "?empresa_id=eq.<id>". Inserts and updates carry the Prefer header built from
 * RETURN_REPRESENTATION, so the server returns the affected rows as a JSON array, which is why
 * they are typed as lists. RPC calls send one JSON body whose fields become the function arguments
 * and decode the reply into a single DTO, a list, a string or a raw JsonElement.
 */
package com.jalritix.app.data.remote

import com.jalritix.app.data.remote.dto.AceptarInvitacionResponseDto
import com.jalritix.app.data.remote.dto.AceptarInvitacionRpcDto
import com.jalritix.app.data.remote.dto.ActividadMiembroDto
import com.jalritix.app.data.remote.dto.AnularComprobanteResponseDto
import com.jalritix.app.data.remote.dto.AnularComprobanteRpcDto
import com.jalritix.app.data.remote.dto.ConfigPagoDto
import com.jalritix.app.data.remote.dto.CrearEmpresaRpcDto
import com.jalritix.app.data.remote.dto.CrearInvitacionRpcDto
import com.jalritix.app.data.remote.dto.DeclaracionRegistradaDto
import com.jalritix.app.data.remote.dto.DeclaracionTxtDto
import com.jalritix.app.data.remote.dto.EmpresaDto
import com.jalritix.app.data.remote.dto.EmpresaFirmaSelloUpdateDto
import com.jalritix.app.data.remote.dto.EmpresaResponsableDto
import com.jalritix.app.data.remote.dto.EmpresaResponsableInsertDto
import com.jalritix.app.data.remote.dto.EmpresaResponsableUpdateDto
import com.jalritix.app.data.remote.dto.EmpresaUpdateDto
import com.jalritix.app.data.remote.dto.EstadoCreditosDto
import com.jalritix.app.data.remote.dto.EstadoCreditosRpcDto
import com.jalritix.app.data.remote.dto.EstadoResponsableDto
import com.jalritix.app.data.remote.dto.EstadoResponsableRpcDto
import com.jalritix.app.data.remote.dto.FacturaDto
import com.jalritix.app.data.remote.dto.FacturaInsertDto
import com.jalritix.app.data.remote.dto.HistorialRetencionDto
import com.jalritix.app.data.remote.dto.InvitacionDto
import com.jalritix.app.data.remote.dto.ListarActividadRpcDto
import com.jalritix.app.data.remote.dto.ListarMiembrosRpcDto
import com.jalritix.app.data.remote.dto.MembresiaDto
import com.jalritix.app.data.remote.dto.MiembroDto
import com.jalritix.app.data.remote.dto.PagoDto
import com.jalritix.app.data.remote.dto.PagoInsertDto
import com.jalritix.app.data.remote.dto.PaqueteDto
import com.jalritix.app.data.remote.dto.ProveedorDto
import com.jalritix.app.data.remote.dto.ProveedorInsertDto
import com.jalritix.app.data.remote.dto.ProximoComprobanteDto
import com.jalritix.app.data.remote.dto.ProximoComprobanteRpcDto
import com.jalritix.app.data.remote.dto.RegistrarAceptacionTerminosRpcDto
import com.jalritix.app.data.remote.dto.RegistrarDeclaracionTxtRpcDto
import com.jalritix.app.data.remote.dto.ResumenQuincenaDto
import com.jalritix.app.data.remote.dto.ResumenQuincenaRpcDto
import com.jalritix.app.data.remote.dto.RetencionDto
import com.jalritix.app.data.remote.dto.RetencionInsertDto
import com.jalritix.app.data.remote.dto.RevocarInvitacionUpdateDto
import com.jalritix.app.data.remote.dto.RolMiembroUpdateDto
import com.jalritix.app.data.remote.dto.TasaCambioDto

import kotlinx.serialization.json.JsonElement

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Cliente de PostgREST: acceso a tablas y llamadas a funciones RPC ('rpc/...').
 */
interface RestApi {
    /**
     * No filter is applied, so every company row the server lets the caller see is returned,
     * sorted with PostgREST's "column.direction" syntax.
     */
    @GET("empresas")
    suspend fun getEmpresas(
        @Query("select") select: String = "*",
        @Query("order") order: String = "razon_social.asc"
    ): List<EmpresaDto>

    /**
     * The company filter needs its operator prefix, such as "eq.<id>", because the string is
     * passed through untouched.
     */
    @GET("proveedores")
    suspend fun getProveedores(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("select") select: String = "*",
        @Query("order") order: String = "nombre.asc"
    ): List<ProveedorDto>

    /**
     * Because of return=representation the server answers with an array of the inserted rows, so a
     * single insert yields a list with the new record, including columns the server fills in.
     */
    @POST("proveedores")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun createProveedor(@Body body: ProveedorInsertDto): List<ProveedorDto>

    /**
     * Passing null for numeroFilter makes Retrofit drop the "numero_factura" parameter, so all
     * invoices of the provider match; the defaults keep only "factura" documents and return the 20
     * most recent by fecha.
     */
    @GET("facturas")
    suspend fun getFacturasAfectables(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("proveedor_id") proveedorFilter: String,
        @Query("numero_factura") numeroFilter: String? = null,
        @Query("tipo_documento") tipoFilter: String = "eq.factura",
        @Query("select") select: String = "*",
        @Query("order") order: String = "fecha.desc",
        @Query("limit") limit: Int = 20
    ): List<FacturaDto>

    // Paginacion server-side de 50 en 50 + filtros por periodo/quincena/estado/proveedor/texto.
    @GET("historial_retenciones")
    suspend fun getHistorial(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("select") select: String = "*",
        @Query("order") order: String = "created_at.desc",
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
        @Query("periodo") periodoFilter: String? = null,
        @Query("quincena") quincenaFilter: String? = null,
        @Query("estado") estadoFilter: String? = null,
        @Query("proveedor_id") proveedorFilter: String? = null,
        @Query("or") busquedaFilter: String? = null
    ): List<HistorialRetencionDto>

    /**
     * Same array reply as the other inserts; the created retention is the list's element.
     */
    @POST("retenciones")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun createRetencion(@Body body: RetencionInsertDto): List<RetencionDto>

    /**
     * PATCH touches every row matching the id filter; with "eq.<id>" that is at most one row, and
     * an empty list means nothing matched.
     */
    @PATCH("empresas")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun updateEmpresa(
        @Query("id") idFilter: String,
        @Body body: EmpresaUpdateDto
    ): List<EmpresaDto>

    /**
     * Typed as Response<Unit> with no Prefer header, so the caller learns the outcome from the
     * HTTP status rather than from a body.
     */
    @DELETE("empresas")
    suspend fun deleteEmpresa(@Query("id") idFilter: String): Response<Unit>

    /**
     * Payment settings are returned in the order given by their "orden" column, ascending.
     */
    @GET("config_pagos")
    suspend fun getConfigPagos(
        @Query("select") select: String = "*",
        @Query("order") order: String = "orden.asc"
    ): List<ConfigPagoDto>

    /**
     * Defaults pick USD rates, newest fecha first, limited to one row, so the list holds only the
     * latest rate or is empty when none exists.
     */
    @GET("tasas_cambio")
    suspend fun getTasaBcv(
        @Query("moneda") monedaFilter: String = "eq.USD",
        @Query("select") select: String = "*",
        @Query("order") order: String = "fecha.desc",
        @Query("limit") limit: Int = 1
    ): List<TasaCambioDto>

    /**
     * Returns a list that can be empty when the company has no responsible person yet.
     */
    @GET("empresa_responsable")
    suspend fun getResponsable(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("select") select: String = "*"
    ): List<EmpresaResponsableDto>

    /**
     * Inserts a responsible record and returns it through the representation array.
     */
    @POST("empresa_responsable")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun createResponsable(@Body body: EmpresaResponsableInsertDto): List<EmpresaResponsableDto>

    /**
     * Updates the record selected by its id filter and returns the modified rows.
     */
    @PATCH("empresa_responsable")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun updateResponsable(
        @Query("id") idFilter: String,
        @Body body: EmpresaResponsableUpdateDto
    ): List<EmpresaResponsableDto>

    /**
     * An RPC called with POST returns its result as a single JSON object here, not an array.
     */
    @POST("rpc/estado_responsable")
    suspend fun estadoResponsable(@Body body: EstadoResponsableRpcDto): EstadoResponsableDto

    /**
     * "eq.true" keeps active plans and "not.is.null" drops plans without a credit count; the
     * remaining packages come back cheapest in credits first.
     */
    @GET("planes")
    suspend fun getPaquetes(
        @Query("activo") activoFilter: String = "eq.true",
        @Query("creditos") creditosFilter: String = "not.is.null",
        @Query("select") select: String = "*",
        @Query("order") order: String = "creditos.asc"
    ): List<PaqueteDto>

    /**
     * Fields of the request DTO are sent as the named arguments of the database function.
     */
    @POST("rpc/fn_estado_creditos")
    suspend fun estadoCreditos(@Body body: EstadoCreditosRpcDto): EstadoCreditosDto

    /**
     * Lists all payments of one company, newest first by created_at.
     */
    @GET("pagos")
    suspend fun getPagos(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("select") select: String = "*",
        @Query("order") order: String = "created_at.desc"
    ): List<PagoDto>

    /**
     * Inserts a payment report and echoes the stored row back.
     */
    @POST("pagos")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun reportarPago(@Body body: PagoInsertDto): List<PagoDto>

    /**
     * Looks up one payment by its id filter; limit 1 means the list has zero or one element.
     */
    @GET("pagos")
    suspend fun getPago(
        @Query("id") idFilter: String,
        @Query("select") select: String = "*",
        @Query("limit") limit: Int = 1
    ): List<PagoDto>

    /**
     * Creates an invoice and returns the inserted row in a one-element list.
     */
    @POST("facturas")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun createFactura(@Body body: FacturaInsertDto): List<FacturaDto>

    /**
     * The select narrows the reply to five columns; ordered by declarada_en descending with limit
     * 1, an empty list means no declaration is registered for that period and quincena.
     */
    @GET("declaraciones_txt")
    suspend fun getDeclaracionQuincena(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("periodo") periodoFilter: String,
        @Query("quincena") quincenaFilter: String,
        @Query("select") select: String = "id,empresa_id,periodo,quincena,declarada_en",
        @Query("order") order: String = "declarada_en.desc",
        @Query("limit") limit: Int = 1
    ): List<DeclaracionTxtDto>

    /**
     * Totals for a fortnight are computed by the database function and returned as one object.
     */
    @POST("rpc/resumen_quincena")
    suspend fun resumenQuincena(@Body body: ResumenQuincenaRpcDto): ResumenQuincenaDto

    /**
     * Asks the server for the next receipt number instead of deriving it on the device.
     */
    @POST("rpc/proximo_numero_comprobante")
    suspend fun proximoNumeroComprobante(@Body body: ProximoComprobanteRpcDto): ProximoComprobanteDto

    /**
     * Records the TXT declaration through the server function and returns its registration data.
     */
    @POST("rpc/registrar_declaracion_txt")
    suspend fun registrarDeclaracionTxt(@Body body: RegistrarDeclaracionTxtRpcDto): DeclaracionRegistradaDto

    /**
     * Cancels a receipt on the server; the outcome comes back in the response DTO.
     */
    @POST("rpc/anular_comprobante")
    suspend fun anularComprobante(@Body body: AnularComprobanteRpcDto): AnularComprobanteResponseDto

    /**
     * Company creation goes through an RPC that returns the new company as a single object rather
     * than a list.
     */
    @POST("rpc/crear_empresa")
    suspend fun crearEmpresa(@Body body: CrearEmpresaRpcDto): EmpresaDto

    /**
     * Both filters apply together, since PostgREST combines query filters with AND, and only the
     * rol column is returned.
     */
    @GET("usuario_empresa")
    suspend fun getMembresia(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("usuario_id") usuarioIdFilter: String,
        @Query("select") select: String = "rol"
    ): List<MembresiaDto>

    /**
     * Members are produced by a database function, so the reply can carry fields beyond the
     * membership table.
     */
    @POST("rpc/listar_miembros")
    suspend fun listarMiembros(@Body body: ListarMiembrosRpcDto): List<MiembroDto>

    /**
     * The membership row is identified by the pair of company and user filters; an empty list
     * means no matching membership.
     */
    @PATCH("usuario_empresa")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun updateRolMiembro(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("usuario_id") usuarioIdFilter: String,
        @Body body: RolMiembroUpdateDto
    ): List<MembresiaDto>

    /**
     * With return=representation a DELETE returns the removed rows, so an empty list shows that
     * nothing was deleted.
     */
    @DELETE("usuario_empresa")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun removeMiembro(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("usuario_id") usuarioIdFilter: String
    ): List<MembresiaDto>

    /**
     * The explicit column list keeps the reply within the fields InvitacionDto models.
     */
    @GET("invitaciones_empresa")
    suspend fun getInvitaciones(
        @Query("empresa_id") empresaIdFilter: String,
        @Query("select") select: String = "id,empresa_id,rol,email_esperado,estado,expira_en,created_at",
        @Query("order") order: String = "created_at.desc"
    ): List<InvitacionDto>

    /**
     * The function's return value is decoded directly as a String instead of a DTO.
     */
    @POST("rpc/crear_invitacion")
    suspend fun crearInvitacion(@Body body: CrearInvitacionRpcDto): String

    /**
     * Revocation is a PATCH on the invitation row, and the same select as getInvitaciones shapes
     * the returned rows for InvitacionDto.
     */
    @PATCH("invitaciones_empresa")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun revocarInvitacion(
        @Query("id") idFilter: String,
        @Query("select") select: String = "id,empresa_id,rol,email_esperado,estado,expira_en,created_at",
        @Body body: RevocarInvitacionUpdateDto
    ): List<InvitacionDto>

    /**
     * Accepting runs server-side, which returns the result as a single response object.
     */
    @POST("rpc/aceptar_invitacion")
    suspend fun aceptarInvitacion(@Body body: AceptarInvitacionRpcDto): AceptarInvitacionResponseDto

    /**
     * Activity entries come back as a JSON array decoded into a list.
     */
    @POST("rpc/listar_actividad_miembros")
    suspend fun listarActividadMiembros(@Body body: ListarActividadRpcDto): List<ActividadMiembroDto>

    /**
     * Same endpoint and filter as updateEmpresa but with a body limited to signature and stamp
     * fields.
     */
    @PATCH("empresas")
    @Headers("Prefer: $RETURN_REPRESENTATION")
    suspend fun updateEmpresaFirmaSello(
        @Query("id") idFilter: String,
        @Body body: EmpresaFirmaSelloUpdateDto
    ): List<EmpresaDto>

    /**
     * Called with GET and no arguments; the result is kept as a raw JsonElement so the caller
     * decides how to read its shape.
     */
    @GET("rpc/ultima_version_terminos_aceptada")
    suspend fun ultimaVersionTerminosAceptada(): JsonElement

    /**
     * Only the HTTP status matters here, so the body is discarded as Unit.
     */
    @POST("rpc/registrar_aceptacion_terminos")
    suspend fun registrarAceptacionTerminos(@Body body: RegistrarAceptacionTerminosRpcDto): Response<Unit>
}

private const val RETURN_REPRESENTATION = "return=representation"
