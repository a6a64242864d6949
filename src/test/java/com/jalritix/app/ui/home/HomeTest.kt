/*
 * Covers the home dashboard: its figures and navigation to each action, polling for the
 * responsable's verification, the reminder switch with its notification-permission request, the
 * one-time welcome tutorial, and logout. AppDePrueba.reiniciar runs before each test, and each
 * test then seeds a session, and for some a responsable, before opening the activity. The tutorial
 * test opens MainActivity twice and expects what the first opening stored to hold in the second.
 * The polling test moves the clock with AppDePrueba.avanzar instead of waiting in real time. toca
 * scrolls each node into view before clicking it.
 */
package com.jalritix.app.ui.home

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.MainActivity
import com.jalritix.app.TestBackend
import com.jalritix.app.core.prefs.NotificacionesPrefs
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.espera
import com.jalritix.app.ui.hasta
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Inicio: tablero de la quincena, acciones, sondeo, recordatorio, tutorial y cierre de sesión. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Before fun reiniciar() = AppDePrueba.reiniciar()

    /**
     * Sends a system back through the activity's OnBackPressedDispatcher, returning from each
     * opened screen to the dashboard.
     */
    private fun ActivityScenario<MainActivity>.atras() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun toca(texto: String) = rule.onNodeWithText(texto).performScrollTo().performClick()

    @Test
    fun tableroYNavegacionACadaAccion() {
        // With a responsable registered but not verified, the dashboard must show it as pending
        // and keep Nueva retención disabled.
        AppDePrueba.responsable(AppDePrueba.sesion())
        AppDePrueba.abrir().use { app ->
            rule.espera("Prueba gratis: te quedan 5 créditos")
            rule.onNodeWithText("Bs. 0,00").assertExists()
            rule.onNodeWithText("de prueba").assertExists()
            rule.onNodeWithText("Cierre de quincena").assertExists()
            rule.onNodeWithText("El responsable está pendiente", substring = true).assertExists()
            rule.onNodeWithText("Nueva retención").assertIsNotEnabled()
            toca("Pendientes")
            rule.espera("Historial")
            rule.onNodeWithText("Pendiente").assertIsSelected()
            app.atras()
            // Each pair is an action label and a text that must appear on the screen it opens;
            // back then returns to the dashboard before the next pair is tried.
            listOf("Ver historial" to "Historial", "Ver créditos y recargar" to "Comprar Básico", "Ver/editar responsable" to "Responsable legal",
                "Miembros de la empresa y roles" to "Equipo y roles").forEach { (accion, pantalla) ->
                rule.espera(accion)
                toca(accion)
                rule.espera(pantalla)
                app.atras()
            }
            rule.espera("Cambiar de empresa")
            toca("Cambiar de empresa")
            rule.espera("Jalritix")
            rule.espera("Comercial Prueba")
        }
    }

    @Test
    fun elSondeoAvisaLaVerificacionDelResponsable() {
        val cuenta = AppDePrueba.sesion()
        AppDePrueba.responsable(cuenta)
        AppDePrueba.abrir().use {
            rule.espera("El responsable está pendiente")
            // Marks the responsable as verified only on the backend, so the app has to learn of it
            // through its own polling.
            TestBackend.stub.verificarResponsable(cuenta.empresaId!!)
            // Cada vuelta del sondeo es a los 30 s; una carga aún en curso la salta.
            rule.waitUntil(10_000) {
                // Advancing inside the wait loop repeats the 30 s jump until one round lands while
                // no load is running.
                AppDePrueba.avanzar(30)
                rule.onAllNodesWithText("¡Tu empresa fue verificada!", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            // El aviso se va solo; después, la acción queda habilitada.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("¡Tu empresa", substring = true).fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Nueva retención").performScrollTo().assertIsEnabled().performClick()
            // Leaving the dashboard is detected when Ver historial disappears; Nueva retención is
            // then expected on the screen that opened.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Ver historial").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Nueva retención").assertExists()
        }
    }

    @Test
    fun recordatorioPideElPermisoDeNotificaciones() {
        AppDePrueba.sesion()
        AppDePrueba.abrir().use { app ->
            rule.espera("Recordarme el cierre de quincena")
            // onNode fails if more than one toggleable node matches, so the reminder switch has to
            // be the only toggleable node on the dashboard.
            val interruptor = rule.onNode(isToggleable())
            // Taps the switch, checks that POST_NOTIFICATIONS was among the requested permissions,
            // and delivers the given single result back through onRequestPermissionsResult.
            fun pideYResponde(resultado: Int) {
                interruptor.performScrollTo().performClick()
                app.onActivity {
                    val pedido = shadowOf(it).lastRequestedPermission
                    assertTrue(Manifest.permission.POST_NOTIFICATIONS in pedido.requestedPermissions)
                    it.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, intArrayOf(resultado))
                }
                rule.waitForIdle()
            }
            pideYResponde(PackageManager.PERMISSION_GRANTED)
            interruptor.assertIsOn()
            // The switch being on is not enough: the stored preference must also turn true.
            val prefs = NotificacionesPrefs(ApplicationProvider.getApplicationContext())
            // DataStore runs the edit's transform on the caller's (main) dispatcher: the main looper must run.
            hasta { runBlocking { prefs.recordatorioActivo() } }
            // Apagarlo no pide permiso; volver a activarlo sin permiso concedido sí, y denegarlo no lo activa.
            interruptor.performScrollTo().performClick()
            interruptor.assertIsOff()
            pideYResponde(PackageManager.PERMISSION_DENIED)
            rule.espera("Sin el permiso de notificaciones")
            interruptor.assertIsOff()
        }
    }

    @Test
    fun tutorialDeBienvenidaUnaSolaVez() {
        // tutorialVisto = false clears the seen flag, so the welcome appears on this first
        // opening.
        AppDePrueba.reiniciar(tutorialVisto = false)
        AppDePrueba.sesion()
        AppDePrueba.abrir().use {
            rule.espera("Bienvenido a JalriTix")
            // Three Siguiente taps lead to the page that offers Empezar.
            repeat(3) { rule.onNodeWithText("Siguiente").performClick(); rule.waitForIdle() }
            rule.onNodeWithText("Empezar").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("Bienvenido a JalriTix").assertDoesNotExist()
        }
        // The second opening must skip the tutorial, so the flag saved by Empezar has to persist
        // across activities.
        AppDePrueba.abrir().use {
            rule.espera("Prueba gratis")
            rule.waitForIdle()
            rule.onNodeWithText("Bienvenido a JalriTix").assertDoesNotExist()
        }
    }

    @Test
    fun cerrarSesion() {
        AppDePrueba.sesion()
        AppDePrueba.abrir().use {
            rule.espera("Comercial Prueba")
            rule.onNodeWithContentDescription("Cerrar sesión").performClick()
            rule.onNodeWithText("Salir").performClick()
            rule.espera("¿Olvidaste tu contraseña?")
            // Besides the login screen appearing, the stored session itself must report that it is
            // logged out.
            assertFalse(runBlocking { AppDePrueba.sesiones().current().isLoggedIn })
        }
    }
}
