/*
 * Stand-in for the hosted backend the app calls (auth/v1, rest/v1, functions/v1, storage/v1 and the
 * downloads manifest latest.json), for local runs and tests. It is not part of the app: a small HTTP
 * server (JDK com.sun.net.httpserver) on 127.0.0.1 with all its state in memory, plus the back office
 * an operator would use (read OTP codes, verify/reject payments and responsables, create users).
 */
package com.jalritix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A table row: column → JSON value. */
typealias Fila = MutableMap<String, JsonElement>

/** Ends a request with this status and JSON body. */
internal class Http(val status: Int, val cuerpo: JsonElement? = null, val cabeceras: Map<String, String> = emptyMap()) :
    RuntimeException("HTTP $status ${cuerpo ?: ""}")

internal class Respuesta(
    val status: Int,
    val bytes: ByteArray = ByteArray(0),
    val tipo: String = "application/json",
    val cabeceras: Map<String, String> = emptyMap(),
)

internal class Peticion(ex: HttpExchange) {
    val metodo: String = ex.requestMethod.uppercase()
    val ruta: String = ex.requestURI.rawPath.let { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
    val query: List<Pair<String, String>> = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        val k = it.substringBefore('=')
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }
    private val headers = ex.requestHeaders
    val bytes: ByteArray = ex.requestBody.readBytes()
    val json: JsonElement by lazy {
        if (bytes.isEmpty()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(bytes.decodeToString()) }
            .getOrElse { throw pgError(400, "PGRST102", "Cuerpo JSON inválido") }
    }
    val cuerpo: JsonObject get() = json as? JsonObject ?: throw pgError(400, "PGRST102", "Se esperaba un objeto JSON")
    fun param(nombre: String): String? = query.lastOrNull { it.first == nombre }?.second
    fun cabecera(nombre: String): String? = headers.getFirst(nombre)
    /** A query parameter or, failing that, a body field (back-office routes accept both). */
    fun dato(nombre: String): String? = param(nombre) ?: (json as? JsonObject)?.s(nombre)
}

// ── JSON helpers ─────────────────────────────────────────────────────────────────────────────

internal fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> JsonPrimitive(v.toString())
}

internal fun fila(vararg pares: Pair<String, Any?>): Fila = pares.associateTo(LinkedHashMap()) { it.first to j(it.second) }
internal fun obj(vararg pares: Pair<String, Any?>) = JsonObject(fila(*pares))

/** Text of a column, null when absent or JSON null. */
internal fun Map<String, JsonElement>.s(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
internal fun Map<String, JsonElement>.d(k: String): Double = s(k)?.toDoubleOrNull() ?: 0.0
internal fun Map<String, JsonElement>.i(k: String): Int? = s(k)?.toDoubleOrNull()?.toInt()

internal fun okJson(e: JsonElement?, status: Int = 200) = Respuesta(status, (e ?: JsonNull).toString().toByteArray())
/** PostgREST-style error `{code, message, details, hint}`. */
internal fun pgError(status: Int, code: String, message: String, details: String? = null) =
    Http(status, obj("code" to code, "message" to message, "details" to details, "hint" to null))
internal fun prohibido() = pgError(403, "42501", "permission denied")
/** Body `{error}` of the edge functions and of the back office. */
internal fun errorSimple(status: Int, mensaje: String) = Http(status, obj("error" to mensaje))

internal val ZONA: ZoneId = ZoneId.of("America/Caracas")
internal fun hoy(): LocalDate = LocalDate.now(ZONA)
private val FORMATO_TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX").withZone(ZoneOffset.UTC)
internal fun ts(i: Instant): String = FORMATO_TS.format(i)
internal fun uuid() = UUID.randomUUID().toString()

/** Stand-in backend; see the file header. Every request and back-office call runs under [lock]. */
class StubBackend(private val port: Int = 0) {
    /** Sign-up needs the e-mailed OTP before a session is given. */
    @Volatile var confirmarEmail = true
    /** Lifetime of an access token; a shorter one makes the app's refresh path run. */
    @Volatile var duracionTokenSegundos = 3600L
    /** Trial credits granted to each new company. */
    @Volatile var creditosPrueba = 5
    /** Lifetime of an OTP code. */
    @Volatile var duracionOtpSegundos = 3600L
    /** latest.json; `url_apk` starting with "/" is served relative to [url]. */
    @Volatile var manifiesto: JsonObject = obj(
        "version_code" to 14, "version_name" to "1.4.0", "url_apk" to "/downloads/app-release.apk",
        "version_code_minimo" to 1, "version_terminos" to 3,
    )

    internal val lock = Any()
    internal val tablas = HashMap<String, MutableList<Fila>>()
    internal val usuarios = LinkedHashMap<String, Usuario>()
    internal val otps = HashMap<Pair<String, String>, Otp>()
    internal val accesos = HashMap<String, Sesion>()
    internal val refrescos = HashMap<String, String>()
    internal val objetos = HashMap<String, Objeto>()
    internal val creditosIniciales = HashMap<String, Int>()
    internal val intentosInvitacion = HashMap<String, MutableList<Instant>>()
    private var ultimoInstante = Instant.EPOCH
    private var server: HttpServer? = null
    private var hilos: ExecutorService? = null

    val url: String get() = "http://127.0.0.1:${server?.address?.port ?: port}"

    init { sembrar() }

    fun start(): StubBackend {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        hilos = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.executor = hilos
        s.createContext("/") { atender(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        hilos?.shutdownNow()
        server = null
    }

    // ── Back office (also under /admin/) ─────────────────────────────────────────────────────

    /** Pending OTP code for (email, tipo), tipo "signup" or "recovery". */
    fun otp(email: String, tipo: String = "signup"): String? = synchronized(lock) {
        otps[email.trim().lowercase() to tipo]?.codigo
    }

    /** A user as if signed up with the published terms accepted (so no terms dialog shows); returns its id. */
    fun crearUsuario(
        email: String, password: String, nombre: String = "", apellido: String = "", confirmado: Boolean = true,
    ): String = synchronized(lock) {
        val u = nuevoUsuario(email, password, obj("nombre" to nombre, "apellido" to apellido,
            "full_name" to "$nombre $apellido".trim()), confirmado)
        t("aceptaciones_terminos") += fila("id" to uuid(), "usuario_id" to u.id, "version" to manifiesto.i("version_terminos"),
            "origen" to "registro", "creado_en" to ahora())
        u.id
    }

    /** Marks a reported payment verified (its plan's credits count from now on); [facturar] issues its invoice. */
    fun verificarPago(pagoId: String, facturar: Boolean = false): Unit = synchronized(lock) {
        val p = t("pagos").find { it.s("id") == pagoId } ?: throw errorSimple(404, "Pago no encontrado")
        if (p.s("estado") != "verificado") { p["estado"] = j("verificado"); p["verificado_en"] = j(ahora()) }
        if (facturar && p.s("factura_numero") == null) {
            val n = t("pagos").count { it.s("factura_numero") != null } + 1
            p["factura_numero"] = j("%08d".format(n))
            p["factura_emitida_en"] = j(ahora())
        }
    }

    fun rechazarPago(pagoId: String, motivo: String): Unit = synchronized(lock) {
        val p = t("pagos").find { it.s("id") == pagoId } ?: throw errorSimple(404, "Pago no encontrado")
        p["estado"] = j("rechazado"); p["notas"] = j(motivo)
    }

    fun verificarResponsable(empresaId: String) = marcarResponsable(empresaId, null)
    fun rechazarResponsable(empresaId: String, motivo: String) = marcarResponsable(empresaId, motivo)

    private fun marcarResponsable(empresaId: String, motivo: String?): Unit = synchronized(lock) {
        val r = t("empresa_responsable").find { it.s("empresa_id") == empresaId }
            ?: throw errorSimple(404, "La empresa no tiene responsable")
        r["verificado"] = j(motivo == null); r["rechazado"] = j(motivo != null); r["motivo_rechazo"] = j(motivo)
    }

    /** Copies of a table's rows ("usuarios" lists the users without their password hash). */
    fun filas(tabla: String): List<JsonObject> = synchronized(lock) {
        if (tabla == "usuarios") usuarios.values.map { it.json() } else t(tabla).map { JsonObject(LinkedHashMap(it)) }
    }

    /** Makes every issued access token expired (and refresh tokens unusable too when [tambienRefresh]). */
    fun expirarSesiones(tambienRefresh: Boolean = false): Unit = synchronized(lock) {
        accesos.replaceAll { _, s -> s.copy(expira = Instant.EPOCH) }
        if (tambienRefresh) refrescos.clear()
    }

    /** Publishes another manifest (e.g. version_code 15 → optional update; version_terminos 4 → new terms). */
    fun publicar(versionCode: Int = 14, versionCodeMinimo: Int = 1, versionTerminos: Int = 3) {
        manifiesto = JsonObject(manifiesto + mapOf("version_code" to j(versionCode),
            "version_code_minimo" to j(versionCodeMinimo), "version_terminos" to j(versionTerminos)))
    }

    // ── Internals shared by the other files ──────────────────────────────────────────────────

    internal fun t(tabla: String): MutableList<Fila> = tablas.getOrPut(tabla) { mutableListOf() }

    /** Strictly increasing timestamps, so `order=created_at.desc` is the insertion order. */
    internal fun ahora(): String {
        val n = Instant.now()
        ultimoInstante = if (n > ultimoInstante) n else ultimoInstante.plusNanos(1000)
        return ts(ultimoInstante)
    }

    internal fun empresasDe(uid: String): Set<String> =
        t("usuario_empresa").filter { it.s("usuario_id") == uid }.mapNotNull { it.s("empresa_id") }.toSet()

    internal fun rol(uid: String, empresaId: String?): String? =
        t("usuario_empresa").find { it.s("usuario_id") == uid && it.s("empresa_id") == empresaId }?.s("rol")

    internal fun exigirMiembro(uid: String, empresaId: String?) { if (rol(uid, empresaId) == null) throw prohibido() }
    internal fun exigirAdmin(uid: String, empresaId: String?) { if (rol(uid, empresaId) != "admin") throw prohibido() }

    /** The caller of rest/functions/storage; 401 on a missing, unknown or expired token. */
    internal fun uid(p: Peticion): String {
        val token = p.cabecera("Authorization")?.removePrefix("Bearer ")?.trim()
        val s = token?.let(accesos::get)
        // Tokens are only looked up in accesos, with no signature check, and a missing or unknown
        // token gets the same 401 "JWT expired" body as an expired one, unlike PostgREST, which
        // runs a request that carries no token as its anonymous role.
        if (s == null || s.expira <= Instant.now()) throw pgError(401, "PGRST301", "JWT expired")
        return s.usuarioId
    }

    internal fun registrarActividad(empresaId: String, accion: String, actor: String?, afectado: String?, detalle: JsonObject) {
        t("actividad_miembros") += fila("id" to uuid(), "empresa_id" to empresaId, "accion" to accion,
            "creado_en" to ahora(), "detalle" to detalle, "actor_id" to actor, "afectado_id" to afectado)
    }

    private fun sembrar() {
        t("planes") += listOf(
            fila("codigo" to "c50", "nombre" to "Básico", "creditos" to 50, "precio_usd" to 5.0, "activo" to true),
            fila("codigo" to "c100", "nombre" to "Estándar", "creditos" to 100, "precio_usd" to 9.0, "activo" to true),
            fila("codigo" to "c250", "nombre" to "Profesional", "creditos" to 250, "precio_usd" to 20.0, "activo" to true),
            fila("codigo" to "EMPRESARIAL", "nombre" to "Empresarial (a convenir)", "creditos" to null, "precio_usd" to 0.0, "activo" to true),
        )
        t("config_pagos") += listOf(
            fila("id" to uuid(), "metodo" to "pago_movil", "etiqueta" to "Pago Móvil", "activo" to true, "orden" to 1,
                "datos" to mapOf("Banco" to "0102 - Banco de Venezuela", "Teléfono" to "0414-0000000", "RIF" to "J-00000000-0")),
            fila("id" to uuid(), "metodo" to "usdt", "etiqueta" to "USDT (TRC20)", "activo" to true, "orden" to 2,
                "datos" to mapOf("Red" to "TRC20", "Dirección" to "TXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX")),
        )
        t("tasas_cambio") += fila("id" to uuid(), "fecha" to hoy().toString(), "moneda" to "USD", "tasa" to 36.5, "fuente" to "BCV")
    }

    private fun atender(ex: HttpExchange) {
        val r = try {
            val p = Peticion(ex)
            // Every request is routed under the one lock, so this stub handles requests one at a
            // time even though the pool set up in start hands exchanges to several threads, where
            // the hosted service serves them in parallel.
            synchronized(lock) { enrutar(p) }
        } catch (e: Http) {
            okJson(e.cuerpo, e.status).let { Respuesta(it.status, if (e.cuerpo == null) ByteArray(0) else it.bytes, cabeceras = e.cabeceras) }
        } catch (e: Exception) {
            e.printStackTrace()
            okJson(obj("message" to (e.message ?: e.toString())), 500)
        }
        try {
            ex.responseHeaders.add("Content-Type", r.tipo)
            r.cabeceras.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            val vacio = r.bytes.isEmpty() || r.status == 204 || ex.requestMethod == "HEAD"
            ex.sendResponseHeaders(r.status, if (vacio) -1 else r.bytes.size.toLong())
            if (!vacio) ex.responseBody.write(r.bytes)
        } finally {
            ex.close()
        }
    }

    private fun enrutar(p: Peticion): Respuesta {
        val r = p.ruta
        return when {
            r == "/latest.json" || r == "/downloads/latest.json" -> okJson(JsonObject(manifiesto.mapValues { (k, v) ->
                if (k == "url_apk" && v is JsonPrimitive && v.content.startsWith("/")) j(url + v.content) else v
            }))
            r.startsWith("/admin/") -> admin(p, r.removePrefix("/admin/"))
            r.startsWith("/auth/v1/") -> auth(p, r.removePrefix("/auth/v1/"))
            r.startsWith("/rest/v1/rpc/") -> rpc(p, uid(p), r.removePrefix("/rest/v1/rpc/"))
            r.startsWith("/rest/v1/") -> rest(p, uid(p), r.removePrefix("/rest/v1/"))
            r.startsWith("/functions/v1/") -> funcion(p, uid(p), r.removePrefix("/functions/v1/"))
            r.startsWith("/storage/v1/object/") -> almacen(p, uid(p), r.removePrefix("/storage/v1/object/"))
            else -> throw errorSimple(404, "Ruta desconocida: ${p.metodo} $r")
        }
    }

    /**
     * Back-office routes (no auth; the server only listens on 127.0.0.1). Values come as query
     * parameters or JSON body fields.
     */
    private fun admin(p: Peticion, ruta: String): Respuesta {
        val partes = ruta.split('/')
        val ok = okJson(obj("ok" to true))
        fun req(n: String) = p.dato(n) ?: throw errorSimple(400, "Falta $n")
        return when {
            p.metodo == "GET" && ruta == "otp" ->
                otps[req("email").trim().lowercase() to (p.dato("tipo") ?: "signup")]
                    ?.let { okJson(obj("codigo" to it.codigo, "expira_en" to ts(it.expira))) }
                    ?: throw errorSimple(404, "No hay código pendiente")
            p.metodo == "POST" && ruta == "usuarios" -> okJson(obj("id" to crearUsuario(req("email"), req("password"),
                p.dato("nombre").orEmpty(), p.dato("apellido").orEmpty(), p.dato("confirmado") != "false")), 201)
            p.metodo == "POST" && partes.size == 3 && partes[0] == "pagos" -> when (partes[2]) {
                "verificar" -> ok.also { verificarPago(partes[1], p.dato("facturar") == "true") }
                "facturar" -> ok.also { verificarPago(partes[1], true) }
                "rechazar" -> ok.also { rechazarPago(partes[1], req("motivo")) }
                else -> throw errorSimple(404, "Acción desconocida")
            }
            p.metodo == "POST" && partes.size == 4 && partes[0] == "empresas" && partes[2] == "responsable" -> when (partes[3]) {
                "verificar" -> ok.also { verificarResponsable(partes[1]) }
                "rechazar" -> ok.also { rechazarResponsable(partes[1], req("motivo")) }
                else -> throw errorSimple(404, "Acción desconocida")
            }
            p.metodo == "GET" && partes.size == 2 && partes[0] == "tablas" -> okJson(JsonArray(filas(partes[1])))
            else -> throw errorSimple(404, "Ruta de administración desconocida")
        }
    }
}

/** Starts the stand-in alone: port from args[0], else system property stub.port, else 54321. */
fun main(args: Array<String>) {
    val puerto = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull() ?: 54321
    val backend = StubBackend(puerto).start()
    println("Backend de prueba escuchando en ${backend.url} (Ctrl+C para detener)")
    Thread.currentThread().join()
}
