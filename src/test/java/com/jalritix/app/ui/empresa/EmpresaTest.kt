/*
 * Covers the company screens: creating, editing, deleting and selecting companies, joining with an
 * invitation code and its rejections, registering the legal representative with a document file,
 * and managing members and invitations. Accounts, companies and invitations are prepared through
 * the backend API, then the app is driven and backend rows or the stored active company are
 * checked. Because sesion() stores its account in the app, the last account created before abrir()
 * is the one logged in.
 */
package com.jalritix.app.ui.empresa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.TestBackend
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.botonFlotante
import com.jalritix.app.ui.espera
import com.jalritix.app.ui.retencion.escribir
import com.jalritix.app.ui.retencion.escribirFoto
import com.jalritix.app.ui.retencion.pedido
import com.jalritix.app.ui.retencion.responder
import com.jalritix.app.ui.retencion.tocar
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Empresas: lista y selección, alta/edición/baja, unirse con código, responsable legal y equipo. */
@RunWith(RobolectricTestRunner::class)
class EmpresaTest {
    /**
     * Order 0 starts the backend before the compose rule.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * A getter so each use gets the current test's application and its cacheDir.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before fun reiniciar() = AppDePrueba.reiniciar()

    /** Lleva a la vista el elemento de la lista (perezosa) que cumple [m], cuando la lista ya cargó. */
    private fun desplazarA(m: SemanticsMatcher) {
        // performScrollToNode needs a scrollable node, so the wait ensures the list has appeared.
        rule.waitUntil(10_000) { rule.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasScrollAction()).performScrollToNode(m)
    }

    /** Abre el menú del otro miembro (por su acción: el aviso inferior puede taparlo). */
    private fun accionesDelMiembro() {
        desplazarA(hasContentDescription("Acciones del miembro"))
        // A semantics action runs the click even when the bottom notice covers the button's
        // centre, where performClick would land.
        rule.onNodeWithContentDescription("Acciones del miembro").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun menu(empresa: String, accion: String) {
        // The "Más opciones" button inside the card that shows that company's name.
        rule.onNode(hasContentDescription("Más opciones") and hasAnyAncestor(hasText(empresa))).performClick()
        rule.tocar(accion)
    }

    /**
     * Each company gets a new random RIF with a valid check digit, so companies never collide on
     * RIF.
     */
    private fun empresa(c: AppDePrueba.Cuenta, nombre: String) = AppDePrueba.post("/rest/v1/rpc/crear_empresa",
        """{"p_rif":"${AppDePrueba.rif()}","p_razon_social":"$nombre"}""", c.token)!!.jsonObject.getValue("id").jsonPrimitive.content

    /**
     * A null email is interpolated as the JSON literal null, giving an invitation for any email;
     * the response is the code itself.
     */
    private fun invitar(c: AppDePrueba.Cuenta, email: String?) = AppDePrueba.post("/rest/v1/rpc/crear_invitacion",
        """{"p_empresa_id":"${c.empresaId}","p_rol":"operador","p_email_esperado":${email?.let { "\"$it\"" }}}""", c.token)!!
        .jsonPrimitive.content

    /**
     * Reads the active company saved in the session store, not what the screen shows.
     */
    private fun empresaActiva() = runBlocking { AppDePrueba.sesiones().current().empresaActivaId }

    @Test
    fun crearEditarEliminarYSeleccionarEmpresa() {
        // A session without a company, then two companies added through the API.
        val cuenta = AppDePrueba.sesion(empresa = false)
        val editable = empresa(cuenta, "Comercial Prueba")
        empresa(cuenta, "Borrar C.A.")
        AppDePrueba.abrir().use { escenario ->
            rule.botonFlotante(1)
            rule.escribir("RIF", AppDePrueba.rif())
            rule.escribir("Razón social", "Alfa C.A.")
            rule.tocar("Guardar")
            rule.espera("La dirección es obligatoria.")
            rule.escribir("Dirección", "Caracas")
            rule.tocar("Guardar")
            // Saving goes on to the representative screen, and the new company becomes the active
            // one.
            rule.espera("Responsable legal")
            val alfa = TestBackend.stub.filas("empresas").last { "Alfa C.A." in it.toString() }.getValue("id").jsonPrimitive.content
            assertEquals(alfa, empresaActiva())
            // Al volver, la lista no reabre el responsable de la empresa recién creada.
            escenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.espera("Borrar C.A.")
            rule.onNodeWithText("Responsable legal").assertDoesNotExist()

            menu("Comercial Prueba", "Editar datos")
            rule.escribir("Razón social", "Comercial Editada")
            rule.escribir("Dirección", "Valencia")
            rule.tocar("Guardar")
            // Mientras guarda, el diálogo conserva el nombre nuevo en un campo deshabilitado: se espera a que cierre y la lista recargue.
            rule.waitUntil(10_000) {
                rule.onAllNodesWithText("Editar empresa").fetchSemanticsNodes().isEmpty() &&
                    rule.onAllNodesWithText("Comercial Editada").fetchSemanticsNodes().isNotEmpty()
            }
            menu("Borrar C.A.", "Eliminar empresa")
            // The name check is case-sensitive: the lowercase name leaves Eliminar disabled.
            rule.escribir("Nombre de la empresa", "borrar c.a.")
            rule.onNodeWithText("Eliminar").assertIsNotEnabled()
            rule.escribir("Nombre de la empresa", "Borrar C.A.")
            rule.tocar("Eliminar")
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Borrar C.A.").fetchSemanticsNodes().isEmpty() }
            // Tapping a company selects it and leaves the list for the screen with "Cambiar de
            // empresa".
            rule.tocar("Comercial Editada")
            rule.espera("Cambiar de empresa")
            assertEquals(editable, empresaActiva())
        }
    }

    @Test
    fun unirseConCodigoYSusRechazos() {
        // Admin owns the invitations below, but the second sesion() call logs a different account
        // into the app.
        val admin = AppDePrueba.sesion()
        val paraOtro = invitar(admin, "otra@prueba.example")
        val valido = invitar(admin, null)
        // An invitation to the logged-in account's own company, hence the "already a member"
        // message.
        val propio = invitar(AppDePrueba.sesion(), null)
        fun canjear(codigo: String, mensaje: String) {
            rule.escribir("Código de invitación", codigo)
            rule.tocar("Unirme")
            rule.espera(mensaje)
        }
        AppDePrueba.abrir().use {
            rule.tocar("Cambiar de empresa")
            rule.botonFlotante(0)
            canjear("NOEXISTE", "El código no es válido, expiró o ya fue usado.")
            canjear(paraOtro, "Esta invitación fue emitida para otro correo.")
            canjear(propio, "Ya eres miembro de esta empresa.")
            // The code is accepted in lowercase, and joining makes the admin's company active.
            canjear(valido.lowercase(), "Cambiar de empresa")
            assertEquals(admin.empresaId, empresaActiva())
            rule.tocar("Cambiar de empresa")
            rule.botonFlotante(0)
            // After five more unknown codes, the next attempt is blocked for 15 minutes.
            repeat(5) { canjear("NOEXISTE$it", "El código no es válido") }
            canjear("NOEXISTE", "Demasiados intentos fallidos. Intenta de nuevo en 15 min.")
        }
    }

    /** Cámara, PDF o galería (la última elección vale); al guardar, la lectura del documento y la oferta de firma. */
    @Test
    fun registrarResponsableYOfrecerFirma() {
        val cuenta = AppDePrueba.sesion()
        // A fake image in the cache, used later as the gallery choice.
        val foto = Uri.fromFile(File(app.cacheDir, "cedula.jpg")).also(::escribirFoto)
        AppDePrueba.abrir().use { escenario ->
            fun elegir(boton: String, accion: String, uri: Uri?, listo: String) {
                rule.tocar(boton)
                escenario.onActivity { a -> a.responder({ it.action == accion }) { uri?.let { Intent().setData(it) } } }
                rule.espera(listo)
            }
            rule.tocar("Registrar responsable")
            rule.escribir("Nombre completo", "Ana Pérez")
            // A three-digit number is rejected as a cédula before the valid one is typed.
            rule.escribir("Número de documento", "123")
            rule.espera("Cédula inválida")
            rule.escribir("Número de documento", "12345678")
            // The activity is recreated while the camera is open: the photo still reaches the form.
            rule.tocar("Tomar foto con la cámara")
            var camara: Intent? = null
            // The camera request is captured here and answered only after the activity has been
            // recreated.
            escenario.onActivity { a -> camara = a.pedido { it.action == MediaStore.ACTION_IMAGE_CAPTURE } }
            escenario.recreate()
            escenario.onActivity { a -> shadowOf(a).receiveResult(camara, Activity.RESULT_OK, null) }
            rule.espera("Foto del documento lista.")
            // The PDF replaces the camera photo, and the gallery photo then replaces the PDF, so
            // the stored file ends in .jpg.
            elegir("Subir PDF del documento", Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(File(app.cacheDir, "cedula.pdf")), "PDF del documento listo.")
            elegir("Subir foto desde la galería", MediaStore.ACTION_PICK_IMAGES, foto, "Foto del documento lista.")
            rule.tocar("Guardar responsable")
            rule.espera("También puedes crear tu firma electrónica y tu sello ahora.")
            rule.tocar("Crear firma/sello")
            rule.espera("Firma y sello")
        }
        val r = TestBackend.stub.filas("empresa_responsable").last { cuenta.empresaId!! in it.toString() }.toString()
        // The stored row must record the document reading as "coincide" and keep the last chosen
        // file, a .jpg.
        assertTrue(r, "\"ocr_estado\":\"coincide\"" in r && ".jpg\"" in r)
    }

    @Test
    fun miembrosInvitarRevocarCambiarRolQuitarYActividad() {
        val email = AppDePrueba.correo()
        // A second user, created and logged in through the API only, who joins the admin's company
        // as operador.
        TestBackend.stub.crearUsuario(email, AppDePrueba.CLAVE, "Carlos", "Ruiz")
        val token = AppDePrueba.post("/auth/v1/token?grant_type=password", """{"email":"$email","password":"${AppDePrueba.CLAVE}"}""")!!
            .jsonObject.getValue("access_token").jsonPrimitive.content
        val admin = AppDePrueba.sesion()
        AppDePrueba.post("/rest/v1/rpc/aceptar_invitacion", """{"p_codigo":"${invitar(admin, null)}"}""", token)
        // The app is logged in as admin, the last account stored.
        AppDePrueba.abrir().use {
            rule.tocar("Miembros de la empresa y roles")
            rule.espera("Carlos Ruiz")
            rule.botonFlotante()
            rule.espera("Rol del invitado")
            // The last "Administrador" node is the role option in the invite dialog.
            rule.onAllNodesWithText("Administrador").onLast().performClick()
            rule.tocar("Generar código")
            rule.espera("Invitación creada")
            // The newest invitation for this company must carry the chosen admin role, and its
            // code must be on screen.
            val inv = TestBackend.stub.filas("invitaciones_empresa").last { admin.empresaId!! in it.toString() }
            assertEquals("admin", inv.getValue("rol").jsonPrimitive.content)
            rule.onNodeWithText(inv.getValue("codigo").jsonPrimitive.content).assertExists()
            rule.tocar("Listo")
            // The pending invitation sits further down the lazy list, so it is scrolled to first.
            desplazarA(hasText("Revocar"))
            rule.tocar("Revocar")
            rule.espera("Invitación revocada.")
            accionesDelMiembro()
            rule.tocar("Cambiar a administrador")
            rule.espera("Carlos Ruiz ahora es administrador.")
            accionesDelMiembro()
            rule.tocar("Quitar de la empresa")
            rule.tocar("Quitar")
            rule.espera("Carlos Ruiz ya no es miembro de la empresa.")
            // The activity log must record the removal; performScrollToNode fails if no such entry
            // exists.
            desplazarA(hasText("quitó a Carlos Ruiz de la empresa", substring = true))
        }
    }
}
