/*
 * Checks how the app starts against TestBackend: which screen follows the stored session, update
 * and terms notices set by what the backend publishes, returning to login once the session is
 * cleared, and notification deep links both at launch and into a running activity.
 * AppDePrueba.reiniciar runs before each test. Several tests open the activity more than once and
 * change backend or session state between openings, so each opening meets a different start.
 */
package com.jalritix.app.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.jalritix.app.TestBackend
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.espera
import com.jalritix.app.ui.hasta
import com.jalritix.stubs.i
import com.jalritix.stubs.s
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Arranque de la app (MainActivity + RetencionApp) contra el backend de prueba. */
@RunWith(RobolectricTestRunner::class)
class ArranqueTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Before fun reiniciar() = AppDePrueba.reiniciar()

    @Test
    fun rutaInicialSegunLaSesionGuardada() {
        // Three openings in order: no session leads to login, a session with no empresa leads to
        // the empty-list message, and a full session leads to the company name, because each
        // sesion call changes what the next launch reads.
        AppDePrueba.abrir().use { rule.espera("¿Olvidaste tu contraseña?") }
        AppDePrueba.sesion(empresa = false)
        AppDePrueba.abrir().use { rule.espera("Aún no tienes empresas registradas.") }
        AppDePrueba.sesion()
        AppDePrueba.abrir().use { rule.espera("Comercial Prueba") }
    }

    @Test
    fun avisoDeActualizacionOpcionalYObligatoria() {
        // A published versionCode of 15 with no minimum must give a notice that Más tarde
        // dismisses.
        TestBackend.stub.publicar(versionCode = 15)
        AppDePrueba.abrir().use {
            rule.espera("Versión nueva disponible")
            rule.onNodeWithText("Más tarde").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("Versión nueva disponible").assertDoesNotExist()
        }
        // Raising the minimum to 15 as well makes the update mandatory, so Más tarde must not be
        // offered.
        TestBackend.stub.publicar(versionCode = 15, versionCodeMinimo = 15)
        AppDePrueba.abrir().use {
            rule.espera("Actualización necesaria")
            rule.onNodeWithText("Más tarde").assertDoesNotExist()
            rule.onNodeWithText("Actualizar").assertExists()
        }
    }

    @Test
    fun reaceptacionDeTerminos() {
        val cuenta = AppDePrueba.sesion()
        // Publishing terms version 4 must ask the signed-in user to accept them again.
        TestBackend.stub.publicar(versionTerminos = 4)
        AppDePrueba.abrir().use {
            rule.espera("Actualizamos los Términos")
            rule.onNodeWithText("Aceptar").performClick()
            // The acceptance has to reach the backend's aceptaciones_terminos rows before the
            // dialog is checked as closed.
            hasta { versiones(cuenta).contains(4) }
            rule.waitForIdle()
            rule.onNodeWithText("Actualizamos los Términos").assertDoesNotExist()
        }
    }

    @Test
    fun sinSesionEnCualquierPantallaVuelveALogin() {
        AppDePrueba.sesion()
        AppDePrueba.abrir().use {
            rule.espera("Comercial Prueba")
            // Clearing the stored sessions while on the dashboard must send the app back to login
            // without any tap.
            runBlocking { AppDePrueba.sesiones().clear() }
            rule.espera("¿Olvidaste tu contraseña?")
            rule.onNodeWithText("Comercial Prueba").assertDoesNotExist()
        }
    }

    @Test
    fun deepLinksDeNotificaciones() {
        val cuenta = AppDePrueba.sesion()
        val pagoId = AppDePrueba.pago(cuenta)
        AppDePrueba.abrir("jalritix://historial?estado=pendiente").use {
            rule.espera("Historial")
            rule.onNodeWithText("Pendiente").assertIsSelected()
        }
        // Con la app ya abierta (singleTop): el intent llega por onNewIntent.
        AppDePrueba.abrir().use { escenario ->
            rule.espera("Comercial Prueba")
            escenario.onActivity {
                // Delivers the pago_detalle link for the seeded payment to the running activity
                // through onNewIntent, which must route to that payment's screen.
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
                    it, Intent(Intent.ACTION_VIEW, Uri.parse("jalritix://pago_detalle/$pagoId")))
            }
            rule.espera("Tu pago")
            rule.espera("Estamos verificando tu pago")
        }
    }

    /**
     * Versions recorded in aceptaciones_terminos for this account, polled by
     * reaceptacionDeTerminos until 4 appears.
     */
    private fun versiones(c: AppDePrueba.Cuenta) =
        TestBackend.stub.filas("aceptaciones_terminos").filter { it.s("usuario_id") == c.id }.map { it.i("version") }
}
