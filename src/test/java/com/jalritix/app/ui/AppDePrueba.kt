package com.jalritix.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.MainActivity
import com.jalritix.app.TestBackend
import com.jalritix.app.core.prefs.NotificacionesPrefs
import com.jalritix.app.core.prefs.onboardingDataStore
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.domain.validation.ValidadorDocumento
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf

/**
 * Partida de las pruebas de pantallas: cuentas en el backend de prueba (que vive todo el JVM, de ahí
 * los correos únicos), la sesión y las preferencias guardadas de la app, y la app abierta.
 */
object AppDePrueba {
    const val CLAVE = "secreta1"
    private val http = OkHttpClient()

    fun correo() = "u${UUID.randomUUID().toString().take(8)}@prueba.example"

    /** POST al backend de prueba; devuelve el JSON de la respuesta (null si no trae cuerpo). */
    fun post(ruta: String, cuerpo: String, token: String? = null): JsonElement? {
        val req = Request.Builder().url(TestBackend.stub.url + ruta)
            .post(cuerpo.toRequestBody("application/json".toMediaType()))
            .header("Prefer", "return=representation")
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        http.newCall(req).execute().use { r ->
            val texto = r.body?.string().orEmpty()
            check(r.isSuccessful) { "$ruta: ${r.code} $texto" }
            return texto.takeIf { it.isNotBlank() }?.let(Json::parseToJsonElement)
        }
    }

    /** Un RIF de empresa nuevo con su dígito verificador válido. */
    fun rif() = (10_000_000..99_999_999).random().let { n ->
        (0..9).map { "J$n$it" }.first { ValidadorDocumento.validarRif(it).valido }
    }

    class Cuenta(val email: String, val token: String, val id: String, val empresaId: String?)

    /**
     * Usuario con sesión guardada en la app, los términos [terminos] aceptados (null: ninguno) y,
     * con [empresa], su empresa activa "Comercial Prueba".
     */
    fun sesion(empresa: Boolean = true, terminos: Int? = 3): Cuenta {
        val email = correo()
        TestBackend.stub.crearUsuario(email, CLAVE, "Ana", "Pérez")
        val s = post("/auth/v1/token?grant_type=password", """{"email":"$email","password":"$CLAVE"}""")!!.jsonObject
        val token = s.texto("access_token")
        terminos?.let { aceptarTerminos(token, it) }
        val empresaId = if (!empresa) null else post("/rest/v1/rpc/crear_empresa",
            """{"p_rif":"J${(100_000_000..999_999_999).random()}","p_razon_social":"Comercial Prueba"}""", token)!!
            .jsonObject.texto("id")
        val id = s.getValue("user").jsonObject.texto("id")
        runBlocking {
            sesiones().saveAuth(token, s.texto("refresh_token"), id)
            sesiones().saveEmpresaActiva(empresaId.orEmpty())
        }
        return Cuenta(email, token, id, empresaId)
    }

    fun aceptarTerminos(token: String, version: Int) {
        post("/rest/v1/rpc/registrar_aceptacion_terminos", """{"p_version":$version,"p_origen":"registro"}""", token)
    }

    /** Responsable pendiente de verificación para la empresa de [c]. */
    fun responsable(c: Cuenta) {
        post("/rest/v1/empresa_responsable", """{"empresa_id":"${c.empresaId}","nombre_completo":"Ana Pérez",
            "tipo_documento":"cedula","numero_documento":"12345678"}""", c.token)
    }

    /** Un pago reportado por la empresa de [c]; devuelve su id. */
    fun pago(c: Cuenta): String = post("/rest/v1/pagos", """{"empresa_id":"${c.empresaId}","metodo":"pago_movil",
        "referencia":"123456","plan_codigo":"c50","monto":182.5}""", c.token)!!.jsonArray[0].jsonObject.texto("id")

    /** Estado guardado de partida: sin sesión, con el tutorial de Inicio visto o no, recordatorio apagado. */
    fun reiniciar(tutorialVisto: Boolean = true) = runBlocking {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        sesiones().clear()
        app.onboardingDataStore.edit { it.clear() }
        if (tutorialVisto) com.jalritix.app.core.prefs.OnboardingPrefs(app).marcarTutorialHomeVisto()
        NotificacionesPrefs(app).setRecordatorioActivo(false)
        // FileProvider keeps its roots statically, per authority; each Robolectric test has another cacheDir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun sesiones() = SessionManager(ApplicationProvider.getApplicationContext())

    /** Abre la app como el lanzador, o con el deep link [uri]. */
    fun abrir(uri: String? = null): ActivityScenario<MainActivity> =
        if (uri == null) ActivityScenario.launch(MainActivity::class.java)
        else ActivityScenario.launch(Intent(Intent.ACTION_VIEW, Uri.parse(uri),
            ApplicationProvider.getApplicationContext(), MainActivity::class.java))

    /** Avanza el reloj del hilo principal (esperas de los view models: cuenta atrás, sondeo, reintento). */
    fun avanzar(segundos: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos))

    private fun JsonObject.texto(k: String) = getValue(k).jsonPrimitive.content
}

/** Corre el hilo principal hasta que se cumpla [condicion]: lo que espera trabaja en otros hilos. */
fun hasta(ms: Long = 10_000, condicion: () -> Boolean) {
    val fin = System.currentTimeMillis() + ms
    while (!condicion()) {
        check(System.currentTimeMillis() < fin) { "no se cumplió a tiempo" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Espera (en tiempo real: hay red de por medio) a que aparezca [texto]. */
fun ComposeTestRule.espera(texto: String, ms: Long = 10_000, substring: Boolean = true) =
    waitUntil(ms) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }

/** Botón flotante [i]: el Material 3 extendido no expone su texto a la semántica. */
fun ComposeTestRule.botonFlotante(i: Int = 0) {
    val sinNombre = SemanticsMatcher("botón sin texto") {
        SemanticsProperties.Role in it.config && SemanticsProperties.Text !in it.config &&
            SemanticsProperties.ContentDescription !in it.config
    }
    waitUntil(10_000) { onAllNodes(sinNombre).fetchSemanticsNodes().size > i }
    onAllNodes(sinNombre)[i].performClick()
    waitForIdle()
}
