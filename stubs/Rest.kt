/*
 * rest/v1 tables of the stand-in backend (PostgREST-like), for local runs and tests. Only the tables
 * and filters the app sends (eq., ilike.*x*, not.is.null, or=(...), select, order, limit, offset,
 * Prefer: return=representation); rows scoped to the caller's companies (usuario_empresa), admin-only
 * writes, unique keys answering 409 23505, and the historial_retenciones view computed from the rows.
 */
package com.jalritix.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Serves rest/v1 requests from the t() tables. rest() rejects tables outside LEGIBLES, parses the
 * query once into a Consulta, and shows only public tables or rows whose company is one of the
 * caller's. GET reads through Consulta.leer, which filters, sorts, skips the offset, applies the
 * limit and projects the columns. POST, PATCH and DELETE first check the table against
 * INSERTABLES, ACTUALIZABLES or BORRABLES, and PATCH and DELETE touch only the caller's rows that
 * match the filters. insertar builds each row in a fixed order: defaults, then the body, then the
 * forced columns, then created_at, so forced values override the body. Only after that does it
 * check required columns, membership, foreign keys and unique keys, and then it appends the row.
 */
private val PUBLICAS = setOf("planes", "config_pagos", "tasas_cambio")
private val LEGIBLES = PUBLICAS + setOf("empresas", "proveedores", "facturas", "retenciones", "historial_retenciones",
    "empresa_responsable", "pagos", "declaraciones_txt", "usuario_empresa", "invitaciones_empresa")
private val INSERTABLES = setOf("proveedores", "facturas", "retenciones", "empresa_responsable", "pagos")
private val ACTUALIZABLES = setOf("empresas", "empresa_responsable", "usuario_empresa", "invitaciones_empresa")
private val BORRABLES = setOf("empresas", "usuario_empresa")
/** Writes that only an admin of the row's company may make. */
private val SOLO_ADMIN = setOf("empresas", "empresa_responsable", "usuario_empresa", "invitaciones_empresa")

private val DEFECTOS: Map<String, Map<String, Any?>> = mapOf(
    "proveedores" to mapOf("tipo_contribuyente" to null, "direccion" to null),
    "facturas" to mapOf("proveedor_id" to null, "numero_factura" to null, "numero_control" to null, "fecha" to null,
        "monto_igtf" to 0.0, "imagen_url" to null, "estado" to "borrador", "tipo_documento" to "factura",
        "factura_afectada_id" to null, "monto_islr" to 0.0, "concepto" to null),
    "retenciones" to mapOf("periodo" to null, "quincena" to null, "estado" to "pendiente"),
    "empresa_responsable" to mapOf("usuario_id" to null, "documento_imagen_url" to null),
    "pagos" to mapOf("monto" to null, "moneda" to "USD", "captura_path" to null, "titular_tipo_documento" to null,
        "titular_documento" to null, "titular_telefono" to null, "titular_banco" to null, "con_factura" to false,
        "monto_base_usd" to null, "monto_iva_usd" to null, "monto_igtf_usd" to null, "tasa_bcv" to null,
        "factura_nombre" to null, "factura_rif" to null, "factura_domicilio" to null),
)
private val REQUERIDOS = mapOf(
    "proveedores" to listOf("empresa_id", "rif", "nombre"),
    "facturas" to listOf("empresa_id", "total_factura", "base_exenta", "base_gravada", "alicuota_iva", "monto_iva"),
    "retenciones" to listOf("empresa_id", "factura_id", "porcentaje_retencion", "iva_retenido"),
    "empresa_responsable" to listOf("empresa_id", "nombre_completo", "tipo_documento", "numero_documento"),
    "pagos" to listOf("empresa_id", "metodo", "referencia", "plan_codigo"),
)
/** Columns the server sets on insert, whatever the body says. */
private val FORZADOS: Map<String, Map<String, Any?>> = mapOf(
    "retenciones" to mapOf("numero_comprobante" to null, "fecha_emision" to null, "pdf_url" to null, "anulada_en" to null,
        "motivo_anulacion" to null, "anulada_post_declaracion" to false),
    "empresa_responsable" to mapOf("verificado" to false, "ocr_estado" to null, "ocr_motivo" to null,
        "rechazado" to false, "motivo_rechazo" to null),
    "pagos" to mapOf("estado" to "reportado", "notas" to null, "factura_numero" to null, "factura_emitida_en" to null),
)
private val DATOS_RESPONSABLE = listOf("nombre_completo", "tipo_documento", "numero_documento", "documento_imagen_url")

/** The filters, order, paging and column list of one PostgREST-style query string. */
internal class Consulta(p: Peticion) {
    private val condiciones = p.query.filter { it.first !in setOf("select", "order", "limit", "offset") }
    private val columnas = p.param("select")?.takeIf { it != "*" }?.split(',')?.map { it.trim() }
    private val limite = p.param("limit")?.toIntOrNull() ?: Int.MAX_VALUE
    private val desde = p.param("offset")?.toIntOrNull() ?: 0
    // Only the column name and an optional desc after the first dot are read. PostgREST also
    // honours nullsfirst and nullslast, but this stub ignores them and always puts nulls last when
    // ascending and first when descending.
    private val orden: Comparator<Map<String, JsonElement>>? = p.param("order")?.split(',')?.map { parte ->
        val col = parte.substringBefore('.')
        val c = Comparator<Map<String, JsonElement>> { a, b -> comparar(a.s(col), b.s(col)) }
        if (parte.split('.').getOrNull(1) == "desc") c.reversed() else c
    }?.reduce { a, b -> a.thenComparing(b) }

    // The or group is split on every comma, so unlike PostgREST it cannot hold nested and()/or()
    // groups or quoted values that contain commas.
    fun cumple(f: Map<String, JsonElement>) = condiciones.all { (col, expr) ->
        if (col == "or") expr.removeSurrounding("(", ")").split(',')
            .any { cond(f, it.substringBefore('.'), it.substringAfter('.')) }
        else cond(f, col, expr)
    }

    fun leer(filas: List<Map<String, JsonElement>>): List<JsonObject> =
        filas.filter(::cumple).let { l -> orden?.let { l.sortedWith(it) } ?: l }.drop(desde).take(limite).map(::proyectar)

    // A selected column that the row lacks comes back as null here, whereas PostgREST rejects an
    // unknown column with an error. Renames and embedded resources in select are not parsed, so
    // they are treated as plain column names.
    fun proyectar(f: Map<String, JsonElement>) = JsonObject(columnas?.associateWith { f[it] ?: j(null) } ?: f)

    private fun cond(f: Map<String, JsonElement>, col: String, expr: String): Boolean {
        val v = f.s(col)
        // Only eq, ilike, is.null and not.is.null are handled. PostgREST's other operators, such
        // as neq, gt, lt, in or like, get a 400 PGRST100 answer here.
        return when {
            expr.startsWith("eq.") -> v == expr.removePrefix("eq.")
            // Both * and % act as wildcards for any run of characters, but _ is escaped and
            // matches only itself, unlike SQL ILIKE, where _ matches any single character.
            expr.startsWith("ilike.") -> v != null && Regex(expr.removePrefix("ilike.").split('*', '%')
                .joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE).matches(v)
            expr == "not.is.null" -> v != null
            expr == "is.null" -> v == null
            else -> throw pgError(400, "PGRST100", "Filtro no soportado: $col=$expr")
        }
    }

    private fun comparar(a: String?, b: String?): Int = when {
        a == null && b == null -> 0
        a == null -> 1 // nulls last ascending, first descending, as in Postgres
        b == null -> -1
        a.toDoubleOrNull() != null && b.toDoubleOrNull() != null -> a.toDouble().compareTo(b.toDouble())
        else -> a.compareTo(b)
    }
}

/** 409 23505 when another row of [tabla] has the same [cols]; the last column is the one named in details. */
internal fun StubBackend.unico(tabla: String, cols: List<String>, restriccion: String, f: Map<String, JsonElement>, excepto: Fila? = null) {
    if (cols.any { f.s(it) == null }) return
    if (t(tabla).any { it !== excepto && cols.all { c -> it.s(c) == f.s(c) } }) {
        throw pgError(409, "23505", "duplicate key value violates unique constraint \"$restriccion\"",
            "Key (${cols.last()})=(${f.s(cols.last())}) already exists.")
    }
}

internal fun claveForanea(tabla: String, col: String) =
    pgError(409, "23503", "insert or update on table \"$tabla\" violates foreign key constraint \"${tabla}_${col}_fkey\"")

private fun empresaDe(tabla: String, f: Map<String, JsonElement>) = if (tabla == "empresas") f.s("id") else f.s("empresa_id")

private fun representacion(p: Peticion) = p.cabecera("Prefer")?.contains("return=representation") == true

internal fun StubBackend.rest(p: Peticion, uid: String, tabla: String): Respuesta {
    if (tabla !in LEGIBLES) throw pgError(404, "42P01", "relation \"public.$tabla\" does not exist")
    val q = Consulta(p)
    val mias = empresasDe(uid)
    fun visibles() = (if (tabla == "historial_retenciones") vistaHistorial() else t(tabla))
        .filter { tabla in PUBLICAS || empresaDe(tabla, it) in mias }
    fun escritas(filas: List<Fila>, status: Int) =
        if (representacion(p)) okJson(JsonArray(filas.map(q::proyectar)), status) else Respuesta(if (status == 201) 201 else 204)
    return when (p.metodo) {
        "GET", "HEAD" -> okJson(JsonArray(q.leer(visibles())))
        "POST" -> {
            if (tabla !in INSERTABLES) throw prohibido()
            val cuerpos = (p.json as? JsonArray)?.map { it.jsonObject } ?: listOf(p.cuerpo)
            escritas(cuerpos.map { insertar(tabla, it, uid) }, 201)
        }
        "PATCH" -> {
            if (tabla !in ACTUALIZABLES) throw prohibido()
            val cambios = p.cuerpo - setOf("id", "empresa_id", "usuario_id", "created_at")
            val objetivo = t(tabla).filter { empresaDe(tabla, it) in mias && q.cumple(it) }
            if (tabla in SOLO_ADMIN) objetivo.forEach { exigirAdmin(uid, empresaDe(tabla, it)) }
            objetivo.forEach { actualizar(tabla, it, cambios, uid) }
            escritas(objetivo, 200)
        }
        "DELETE" -> {
            if (tabla !in BORRABLES) throw prohibido()
            val objetivo = t(tabla).filter { empresaDe(tabla, it) in mias && q.cumple(it) }
            objetivo.forEach { exigirAdmin(uid, empresaDe(tabla, it)) }
            objetivo.forEach { borrar(tabla, it, uid) }
            escritas(objetivo, 200)
        }
        else -> throw pgError(405, "PGRST117", "Método no soportado")
    }
}

private fun StubBackend.insertar(tabla: String, cuerpo: JsonObject, uid: String): Fila {
    val f = fila("id" to uuid())
    DEFECTOS[tabla]?.forEach { (k, v) -> f[k] = j(v) }
    f.putAll(cuerpo)
    FORZADOS[tabla]?.forEach { (k, v) -> f[k] = j(v) }
    f["created_at"] = j(ahora())
    REQUERIDOS[tabla]?.firstOrNull { f.s(it) == null }?.let {
        throw pgError(400, "23502", "null value in column \"$it\" of relation \"$tabla\" violates not-null constraint")
    }
    val emp = f.s("empresa_id")
    if (tabla == "empresa_responsable") exigirAdmin(uid, emp) else exigirMiembro(uid, emp)
    fun deLaEmpresa(tablaRef: String, col: String) {
        val id = f.s(col) ?: return
        if (t(tablaRef).none { it.s("id") == id && it.s("empresa_id") == emp }) throw claveForanea(tabla, col)
    }
    when (tabla) {
        "proveedores" -> unico(tabla, listOf("empresa_id", "rif"), "proveedores_rif_key", f)
        "facturas" -> {
            deLaEmpresa("proveedores", "proveedor_id")
            deLaEmpresa("facturas", "factura_afectada_id")
            validarNota(f)
        }
        "retenciones" -> {
            deLaEmpresa("facturas", "factura_id")
            if (f.s("estado") !in setOf("pendiente", "exenta")) {
                throw pgError(400, "23514", "new row violates check constraint \"retenciones_estado_check\"")
            }
        }
        "empresa_responsable" -> unico(tabla, listOf("empresa_id"), "empresa_responsable_empresa_id_key", f)
        "pagos" -> {
            if (t("planes").none { it.s("codigo") == f.s("plan_codigo") }) throw claveForanea(tabla, "plan_codigo")
            f["usuario_id"] = j(uid)
        }
    }
    t(tabla) += f
    return f
}

/** The checks on credit/debit notes whose P0001 markers NetworkError.kt translates. */
private fun StubBackend.validarNota(f: Fila) {
    val tipo = f.s("tipo_documento")
    if (tipo == "factura") return
    val af = t("facturas").find { it.s("id") == f.s("factura_afectada_id") }
    if (af == null || af.s("tipo_documento") != "factura" || af.s("proveedor_id") != f.s("proveedor_id")) {
        throw pgError(400, "P0001", "NOTA_FACTURA_AFECTADA: la factura afectada no es válida")
    }
    if (periodoQuincena(af.s("fecha")) != periodoQuincena(f.s("fecha"))) {
        throw pgError(400, "P0001", "NOTA_FUERA_QUINCENA: la nota y su factura afectada deben estar en la misma quincena")
    }
    if (tipo == "nota_credito") {
        val anuladas = t("retenciones").filter { it.s("estado") == "anulada" }.mapNotNull { it.s("factura_id") }.toSet()
        val previas = t("facturas").filter {
            it.s("factura_afectada_id") == af.s("id") && it.s("tipo_documento") == "nota_credito" && it.s("id") !in anuladas
        }.sumOf { it.d("total_factura") }
        if (previas + f.d("total_factura") > af.d("total_factura") + 0.005) {
            throw pgError(400, "P0001", "NC_EXCEDE_FACTURA: las notas de crédito exceden el total de la factura")
        }
    }
}

/** "YYYYMM" and fortnight (1 = days 1-15) of a yyyy-MM-dd date. */
internal fun periodoQuincena(fecha: String?): Pair<String, Int>? = fecha?.takeIf { it.length >= 10 }?.let {
    it.substring(0, 4) + it.substring(5, 7) to if (it.substring(8, 10).toInt() <= 15) 1 else 2
}

private fun StubBackend.actualizar(tabla: String, f: Fila, cambios: Map<String, JsonElement>, uid: String) {
    val nuevo = LinkedHashMap(f).apply { putAll(cambios) }
    val emp = empresaDe(tabla, f)!!
    when (tabla) {
        "empresas" -> unico(tabla, listOf("rif"), "empresas_rif_key", nuevo, excepto = f)
        "empresa_responsable" -> if (DATOS_RESPONSABLE.any { it in cambios && f.s(it) != nuevo.s(it) }) {
            FORZADOS.getValue(tabla).forEach { (k, v) -> f[k] = j(v) }
        }
        "usuario_empresa" -> {
            val rolNuevo = nuevo.s("rol")
            if (rolNuevo !in setOf("admin", "operador")) {
                throw pgError(400, "23514", "new row violates check constraint \"usuario_empresa_rol_check\"")
            }
            if (f.s("rol") == "admin" && rolNuevo != "admin") quedaAdmin(emp, f)
            if (f.s("rol") != rolNuevo) registrarActividad(emp, "cambiar_rol_miembro", uid, f.s("usuario_id"),
                obj("rol_anterior" to f.s("rol"), "rol_nuevo" to rolNuevo))
        }
        "invitaciones_empresa" -> if (nuevo.s("estado") == "revocada" && f.s("estado") != "revocada") {
            registrarActividad(emp, "revocar_invitacion", uid, null, obj("rol" to f.s("rol")))
        }
    }
    f.putAll(cambios)
}

/** 400 UEADM when removing [f]'s admin role would leave the company without admins. */
private fun StubBackend.quedaAdmin(empresaId: String, f: Fila) {
    if (t("usuario_empresa").none { it !== f && it.s("empresa_id") == empresaId && it.s("rol") == "admin" }) {
        throw pgError(400, "UEADM", "La empresa debe conservar al menos un administrador")
    }
}

private fun StubBackend.borrar(tabla: String, f: Fila, uid: String) {
    val emp = empresaDe(tabla, f)!!
    if (tabla == "empresas") {
        tablas.values.forEach { filas -> filas.removeAll { it.s("empresa_id") == emp } }
        objetos.keys.removeAll { it.split('/').getOrNull(1) == emp }
        creditosIniciales.remove(emp)
    } else {
        if (f.s("rol") == "admin") quedaAdmin(emp, f)
        registrarActividad(emp, "quitar_miembro", uid, f.s("usuario_id"), obj("rol" to f.s("rol")))
    }
    t(tabla).remove(f)
}

/** The historial_retenciones view: retenciones ⋈ facturas ⋈ proveedores, left-joined to the affected invoice. */
internal fun StubBackend.vistaHistorial(): List<Fila> = t("retenciones").map { r ->
    val f = t("facturas").find { it.s("id") == r.s("factura_id") } ?: fila()
    val pv = t("proveedores").find { it.s("id") == f.s("proveedor_id") } ?: fila()
    val af = t("facturas").find { it.s("id") == f.s("factura_afectada_id") } ?: fila()
    LinkedHashMap(r).apply {
        listOf("proveedor_id", "numero_factura", "numero_control", "total_factura", "base_exenta", "base_gravada",
            "alicuota_iva", "monto_iva", "monto_igtf", "tipo_documento", "factura_afectada_id", "monto_islr", "concepto",
        ).forEach { put(it, f[it] ?: j(null)) }
        put("factura_fecha", f["fecha"] ?: j(null))
        put("factura_estado", f["estado"] ?: j(null))
        put("proveedor_rif", pv["rif"] ?: j(null))
        put("proveedor_nombre", pv["nombre"] ?: j(null))
        put("proveedor_tipo_contribuyente", pv["tipo_contribuyente"] ?: j(null))
        put("numero_factura_afectada", af["numero_factura"] ?: j(null))
        put("numero_control_afectado", af["numero_control"] ?: j(null))
        put("fecha_factura_afectada", af["fecha"] ?: j(null))
        put("total_factura_afectada", af["total_factura"] ?: j(null))
    }
}
