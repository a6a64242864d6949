package com.jalritix.app

import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.core.session.SessionManager
import com.jalritix.stubs.StubBackend
import java.net.URI
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource

/**
 * Test support: the stand-in backend (stubs/) runs once per test JVM on the port that the build's
 * `jalritix.backend` setting names, so the real app (RetencionApp's Hilt graph) talks to it.
 * Use as the first rule, `@get:Rule(order = 0) val backend = TestBackend()`, before the compose rule:
 * it starts each test signed out, or, with [conEmpresa], signed in with a new user and company.
 */
class TestBackend(private val conEmpresa: Boolean = false) : ExternalResource() {
    val stub: StubBackend get() = Companion.stub
    val sessionManager = SessionManager(ApplicationProvider.getApplicationContext())
    lateinit var email: String
    var empresaId: String? = null

    override fun before() {
        stub.confirmarEmail = true
        stub.publicar()
        runBlocking { sessionManager.clear() }
        if (conEmpresa) {
            empresaId = iniciarSesionConEmpresa()
        }
    }

    /** A new confirmed user signed in through the backend, owning a new company that is active. */
    fun iniciarSesionConEmpresa(rif: String = "J" + (10000000..99999999).random() + "0"): String {
        email = "u" + UUID.randomUUID().toString().take(8) + "@prueba.ve"
        stub.crearUsuario(email, "clave-segura-1", "Ana", "Pérez")
        val auth = post("auth/v1/token?grant_type=password", """{"email":"$email","password":"clave-segura-1"}""", null)
        val token = auth["access_token"]!!.jsonPrimitive.content
        val empresa = post("rest/v1/rpc/crear_empresa", """{"p_rif":"$rif","p_razon_social":"Comercial Prueba C.A."}""", token)
        val id = empresa["id"]!!.jsonPrimitive.content
        runBlocking {
            sessionManager.saveAuth(token, auth["refresh_token"]!!.jsonPrimitive.content, auth["user"]!!.jsonObject["id"]!!.jsonPrimitive.content)
            sessionManager.saveEmpresaActiva(id)
        }
        return id
    }

    private fun post(ruta: String, cuerpo: String, token: String?): JsonObject {
        val request = Request.Builder().url("${stub.url}/$ruta")
            .header("apikey", "anon")
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .post(cuerpo.toRequestBody("application/json".toMediaType())).build()
        http.newCall(request).execute().use { return Json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    companion object {
        private val http = OkHttpClient()
        val stub: StubBackend by lazy {
            StubBackend(URI(System.getProperty("jalritix.backend")).port).start()
        }
    }
}
