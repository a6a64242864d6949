/*
 * rest/v1/rpc functions of the stand-in backend, for local runs and tests. Each answer is computed
 * from the stored rows: credit balance, fortnight summary, next comprobante number, annulment with the
 * declared-fortnight confirmation, invitations (codes, expiry, attempt limit), members and their
 * activity log, terms acceptance, TXT declarations, company creation.
 */
package com.jalritix.stubs

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Answers rest/v1/rpc calls by name from the same t() tables that rest() uses. rpc() first
 * requires membership whenever p_empresa_id is sent, and then each branch reads or updates rows
 * directly; the admin-only functions call exigirAdmin themselves. The credit balance and the next
 * comprobante number both derive from emitidos, the retentions that carry a numero_comprobante, so
 * an annulment changes neither of them. Invitation acceptance keeps each user's failure timestamps
 * in intentosInvitacion, drops those older than the window before counting, and clears them after
 * a successful join.
 */
private const val ALFABETO_CODIGO = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
private val VIGENCIA_INVITACION = Duration.ofDays(7)
private val VENTANA_INTENTOS = Duration.ofMinutes(15)
private const val MAX_INTENTOS = 5

/** (saldo, trial): trial grant + credits of the verified payments' plans − comprobantes issued. */
internal fun StubBackend.saldo(empresaId: String): Pair<Int, Boolean> {
    val verificados = t("pagos").filter { it.s("empresa_id") == empresaId && it.s("estado") == "verificado" }
    val comprados = verificados.sumOf { pago -> t("planes").find { it.s("codigo") == pago.s("plan_codigo") }?.i("creditos") ?: 0 }
    return (creditosIniciales[empresaId] ?: 0) + comprados - emitidos(empresaId).size to verificados.isEmpty()
}

/** The company's retentions that got a comprobante number (annulled ones included: the credit was spent). */
internal fun StubBackend.emitidos(empresaId: String) =
    t("retenciones").filter { it.s("empresa_id") == empresaId && it.s("numero_comprobante") != null }

internal fun periodoDe(fecha: LocalDate) = "%04d%02d".format(fecha.year, fecha.monthValue)

/** periodo of [fecha] + (highest correlativo the company used + 1), 8 digits. */
internal fun StubBackend.siguienteNumero(empresaId: String, fecha: LocalDate): String {
    val ultimo = emitidos(empresaId).maxOfOrNull { it.s("numero_comprobante")!!.takeLast(8).toLongOrNull() ?: 0L } ?: 0L
    return periodoDe(fecha) + "%08d".format(ultimo + 1)
}

internal fun StubBackend.usuario(id: String?): Usuario? = id?.let(usuarios::get)
internal fun StubBackend.empresa(id: String?): Fila? = t("empresas").find { it.s("id") == id }

internal fun StubBackend.rpc(p: Peticion, uid: String, nombre: String): Respuesta {
    val b = p.cuerpo
    val emp = b.s("p_empresa_id")
    if (emp != null) exigirMiembro(uid, emp)
    return when (nombre) {
        "crear_empresa" -> {
            val rif = b.s("p_rif")?.trim()?.uppercase()
            val razon = b.s("p_razon_social")?.trim()
            if (rif.isNullOrEmpty() || razon.isNullOrEmpty()) {
                throw pgError(400, "23502", "null value in column \"rif\" of relation \"empresas\" violates not-null constraint")
            }
            val e = fila("id" to uuid(), "rif" to rif, "razon_social" to razon, "direccion" to b.s("p_direccion"),
                "es_agente_retencion" to true, "porcentaje_retencion_default" to (b.s("p_porcentaje_retencion_default")
                    ?.toDoubleOrNull() ?: 75.0), "firma_sello_url" to null, "created_at" to ahora())
            unico("empresas", listOf("rif"), "empresas_rif_key", e)
            t("empresas") += e
            t("usuario_empresa") += fila("id" to uuid(), "usuario_id" to uid, "empresa_id" to e.s("id"), "rol" to "admin",
                "created_at" to ahora())
            creditosIniciales[e.s("id")!!] = creditosPrueba
            okJson(JsonObject(e))
        }
        "estado_responsable" -> {
            val r = t("empresa_responsable").find { it.s("empresa_id") == emp }
            okJson(obj("existe" to (r != null), "verificado" to (r?.s("verificado") == "true")))
        }
        "fn_estado_creditos" -> {
            val (saldo, trial) = saldo(requerido(emp))
            okJson(obj("saldo" to saldo, "trial" to trial, "bloqueo" to if (saldo <= 0) "sin_creditos" else null))
        }
        "resumen_quincena" -> {
            val rs = t("retenciones").filter {
                it.s("empresa_id") == emp && it.s("periodo") == b.s("p_periodo") && it.i("quincena") == b.i("p_quincena")
            }
            val emitidas = rs.filter { it.s("estado") == "emitida" }
            okJson(obj("total_emitido" to Math.round(emitidas.sumOf { it.d("iva_retenido") } * 100) / 100.0,
                "pendientes" to rs.count { it.s("estado") == "pendiente" }, "emitidas" to emitidas.size))
        }
        "proximo_numero_comprobante" -> {
            val fecha = b.s("p_fecha_emision")?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: hoy()
            okJson(obj("numero" to siguienteNumero(requerido(emp), fecha), "editable" to emitidos(emp!!).isEmpty()))
        }
        "registrar_declaracion_txt" -> {
            exigirAdmin(uid, emp)
            val periodo = b.s("p_periodo")
            val quincena = b.i("p_quincena")
            val d = t("declaraciones_txt").find {
                it.s("empresa_id") == emp && it.s("periodo") == periodo && it.i("quincena") == quincena
            } ?: fila("id" to uuid(), "empresa_id" to requerido(emp), "periodo" to periodo, "quincena" to quincena, "veces" to 0)
                .also { t("declaraciones_txt") += it }
            d["declarada_en"] = j(ahora())
            d["veces"] = j((d.i("veces") ?: 0) + 1)
            d["filas"] = b["p_filas"] ?: j(null)
            d["total_iva_retenido"] = b["p_total_iva_retenido"] ?: j(null)
            d["usuario_id"] = j(uid)
            okJson(obj("declarada_en" to d["declarada_en"], "veces" to d["veces"]))
        }
        "anular_comprobante" -> {
            val r = t("retenciones").find { it.s("id") == b.s("p_retencion_id") }
                ?: throw pgError(400, "P0001", "La retención no existe.")
            exigirAdmin(uid, r.s("empresa_id"))
            if (r.s("estado") == "anulada") throw pgError(400, "P0001", "La retención ya está anulada.")
            if (b.s("p_motivo").isNullOrBlank()) throw pgError(400, "P0001", "Indica el motivo de la anulación.")
            val declarada = t("declaraciones_txt").find {
                it.s("empresa_id") == r.s("empresa_id") && it.s("periodo") == r.s("periodo") && it.i("quincena") == r.i("quincena")
            }?.s("declarada_en")
            if (declarada != null && b.s("p_confirmar_declarada") != "true") {
                return okJson(obj("requiere_confirmacion" to true, "declarada_en" to declarada, "post_declaracion" to false))
            }
            r["estado"] = j("anulada")
            r["anulada_en"] = j(ahora())
            r["motivo_anulacion"] = j(b.s("p_motivo")!!.trim())
            r["anulada_post_declaracion"] = j(declarada != null)
            okJson(obj("requiere_confirmacion" to false, "declarada_en" to declarada, "post_declaracion" to (declarada != null)))
        }
        "listar_miembros" -> okJson(JsonArray(t("usuario_empresa").filter { it.s("empresa_id") == emp }.map { m ->
            val u = usuario(m.s("usuario_id"))
            obj("usuario_id" to m.s("usuario_id"), "email" to u?.email, "nombre" to u?.metadata?.s("nombre"),
                "apellido" to u?.metadata?.s("apellido"), "rol" to m.s("rol"), "miembro_desde" to m.s("created_at"))
        }))
        "crear_invitacion" -> {
            exigirAdmin(uid, emp)
            val rolInv = b.s("p_rol")
            if (rolInv !in setOf("admin", "operador")) {
                throw pgError(400, "23514", "new row violates check constraint \"invitaciones_empresa_rol_check\"")
            }
            var codigo: String
            do {
                codigo = (1..6).map { ALFABETO_CODIGO[azar.nextInt(ALFABETO_CODIGO.length)] }.joinToString("")
            } while (t("invitaciones_empresa").any { it.s("codigo") == codigo })
            t("invitaciones_empresa") += fila("id" to uuid(), "empresa_id" to emp, "codigo" to codigo, "rol" to rolInv,
                "email_esperado" to b.s("p_email_esperado")?.trim()?.lowercase()?.ifEmpty { null }, "estado" to "pendiente",
                "expira_en" to ts(Instant.now().plus(VIGENCIA_INVITACION)), "created_at" to ahora(), "creado_por" to uid)
            registrarActividad(emp!!, "crear_invitacion", uid, null, obj("rol" to rolInv))
            okJson(JsonPrimitive(codigo))
        }
        "aceptar_invitacion" -> okJson(aceptarInvitacion(uid, b.s("p_codigo")))
        "listar_actividad_miembros" -> okJson(JsonArray(t("actividad_miembros").filter { it.s("empresa_id") == emp }
            .sortedByDescending { it.s("creado_en") }.take(b.i("p_limit") ?: 20).map { a ->
                val actor = usuario(a.s("actor_id"))
                val afectado = usuario(a.s("afectado_id"))
                obj("id" to a.s("id"), "accion" to a.s("accion"), "creado_en" to a.s("creado_en"), "detalle" to a["detalle"],
                    "actor_email" to actor?.email, "actor_nombre" to actor?.metadata?.s("nombre"),
                    "actor_apellido" to actor?.metadata?.s("apellido"), "afectado_email" to afectado?.email,
                    "afectado_nombre" to afectado?.metadata?.s("nombre"), "afectado_apellido" to afectado?.metadata?.s("apellido"))
            }))
        "ultima_version_terminos_aceptada" ->
            okJson(j(t("aceptaciones_terminos").filter { it.s("usuario_id") == uid }.mapNotNull { it.i("version") }.maxOrNull()))
        "registrar_aceptacion_terminos" -> {
            val version = b.i("p_version") ?: throw pgError(400, "23502", "null value in column \"version\" violates not-null constraint")
            t("aceptaciones_terminos") += fila("id" to uuid(), "usuario_id" to uid, "version" to version,
                "origen" to (b.s("p_origen") ?: "reaceptacion"), "creado_en" to ahora())
            Respuesta(204)
        }
        else -> throw pgError(404, "PGRST202", "Could not find the function public.$nombre")
    }
}

private fun requerido(emp: String?) =
    emp ?: throw pgError(400, "23502", "null value in column \"empresa_id\" violates not-null constraint")

/** Joins the caller to the company of a pending, unexpired invitation; at most [MAX_INTENTOS] bad codes per window. */
private fun StubBackend.aceptarInvitacion(uid: String, codigo: String?): JsonObject {
    val ahora = Instant.now()
    val fallos = intentosInvitacion.getOrPut(uid) { mutableListOf() }
    fallos.removeAll { it.plus(VENTANA_INTENTOS) <= ahora }
    if (fallos.size >= MAX_INTENTOS) {
        val espera = Duration.between(ahora, fallos.first().plus(VENTANA_INTENTOS)).seconds.coerceAtLeast(1)
        return obj("ok" to false, "motivo" to "limite_intentos", "retry_after" to espera)
    }
    val inv = t("invitaciones_empresa").find {
        it.s("codigo") == codigo?.trim()?.uppercase() && it.s("estado") == "pendiente" && Instant.parse(it.s("expira_en")) > ahora
    }
    if (inv == null) {
        fallos += ahora
        return obj("ok" to false, "motivo" to "codigo_invalido")
    }
    val emp = inv.s("empresa_id")!!
    val esperado = inv.s("email_esperado")
    if (esperado != null && !esperado.equals(usuario(uid)?.email, ignoreCase = true)) return obj("ok" to false, "motivo" to "email_no_coincide")
    if (rol(uid, emp) != null) return obj("ok" to false, "motivo" to "ya_miembro")
    t("usuario_empresa") += fila("id" to uuid(), "usuario_id" to uid, "empresa_id" to emp, "rol" to inv.s("rol"), "created_at" to ahora())
    inv["estado"] = j("aceptada")
    inv["aceptada_por"] = j(uid)
    registrarActividad(emp, "aceptar_invitacion", uid, uid, obj("rol" to inv.s("rol")))
    fallos.clear()
    return obj("ok" to true, "empresa" to JsonObject(empresa(emp)!!))
}
