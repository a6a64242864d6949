/*
 * Drives the login, registration, email code and password recovery screens through Robolectric
 * against TestBackend, asserting only on visible texts. Each test uses a new email because the
 * backend is shared, and reiniciar clears the stored session and preferences first. Waits are
 * bounded by time because the screens reach the backend over HTTP, while the resend countdown is
 * advanced on the main looper clock.
 */
package com.jalritix.app.ui.auth

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.jalritix.app.TestBackend
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.AppDePrueba.CLAVE
import com.jalritix.app.ui.espera
import com.jalritix.app.ui.retencion.escribir
import com.jalritix.app.ui.retencion.tocar
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Acceso: inicio de sesión, registro, verificación del correo y recuperación de contraseña. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * Order 0 starts the backend before the compose rule, and the empty rule is used because every
     * test launches its own ActivityScenario.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Text shown once an account without companies has entered; recovery and code signup use it as
     * their landing check.
     */
    private val empresas = "Aún no tienes empresas registradas."

    @Before fun reiniciar() = AppDePrueba.reiniciar()

    /** Sesión iniciada y fuera del formulario (a Inicio o a elegir empresa: navegan la ruta y la pantalla). */
    private fun entro() = rule.waitUntil(10_000) {
        // Both conditions are needed: the password field gone and a stored logged-in session,
        // since either alone could hold during the transition.
        rule.onAllNodesWithText("Contraseña").fetchSemanticsNodes().isEmpty() &&
            runBlocking { AppDePrueba.sesiones().current().isLoggedIn }
    }

    @Test
    fun iniciarSesion() {
        val email = AppDePrueba.correo()
        TestBackend.stub.crearUsuario(email, CLAVE)
        AppDePrueba.abrir().use {
            rule.espera("¿Olvidaste tu contraseña?")
            // An email without "@" and an empty password produce both messages from one tap.
            rule.escribir("Correo", "sin-arroba")
            rule.tocar("Iniciar sesión")
            rule.espera("Ingresa un correo válido.")
            rule.espera("La contraseña debe tener al menos 6 caracteres.")
            rule.escribir("Correo", email)
            // A well-formed but wrong password gets the backend's rejection message.
            rule.escribir("Contraseña", "otra-clave")
            rule.tocar("Iniciar sesión")
            rule.espera("Correo o contraseña incorrectos.")
            rule.escribir("Contraseña", CLAVE)
            rule.tocar("Iniciar sesión")
            entro()
        }
    }

    /** Validación del registro: todos los mensajes a la vez; sin confirmación de correo entra directo. */
    @Test
    fun registroSinConfirmacionDeCorreo() {
        // With email confirmation off, signup returns a session and enters without the code
        // screen.
        TestBackend.stub.confirmarEmail = false
        AppDePrueba.abrir().use {
            rule.espera("No tengo cuenta. Registrarme")
            rule.tocar("No tengo cuenta. Registrarme")
            // Only the password fields are filled, and they differ, so all five messages must show
            // at once.
            rule.escribir("Contraseña", CLAVE)
            rule.escribir("Confirmar contraseña", "distinta1")
            rule.tocar("Crear cuenta")
            listOf("Ingresa tu nombre.", "Ingresa tu apellido.", "Ingresa un correo válido.",
                "Las contraseñas no coinciden.", "Debes aceptar los Términos y Condiciones para crear tu cuenta.")
                .forEach { rule.espera(it) }
            rule.escribir("Nombre", "Ana"); rule.escribir("Apellido", "Pérez"); rule.escribir("Correo", AppDePrueba.correo())
            rule.escribir("Confirmar contraseña", CLAVE)
            // The terms checkbox is the only toggleable node; it is scrolled into view before the
            // click.
            rule.onNode(isToggleable()).performScrollTo().performClick()
            rule.tocar("Crear cuenta")
            entro()
        }
    }

    @Test
    fun registroConCodigoYReenvio() {
        val email = AppDePrueba.correo()
        AppDePrueba.abrir().use {
            rule.espera("No tengo cuenta. Registrarme")
            rule.tocar("No tengo cuenta. Registrarme")
            rule.escribir("Nombre", "Ana"); rule.escribir("Apellido", "Pérez"); rule.escribir("Correo", email)
            rule.escribir("Contraseña", CLAVE); rule.escribir("Confirmar contraseña", CLAVE)
            rule.onNode(isToggleable()).performScrollTo().performClick()
            rule.tocar("Crear cuenta")
            rule.espera("Ingresa el código")
            // The resend button stays disabled while the 60 s countdown runs.
            rule.onNodeWithText("Reenviar código en 60s").assertIsNotEnabled()
            // The first code is kept to prove that resending issues a different one.
            val primero = TestBackend.stub.otp(email)
            // Advances the main looper clock by 61 s, one past the countdown, without waiting in
            // real time.
            AppDePrueba.avanzar(61)
            rule.onNodeWithText("Reenviar código").performScrollTo().assertIsEnabled().performClick()
            rule.espera("Te reenviamos un nuevo código")
            // After a resend the countdown starts again at 60 s.
            rule.espera("Reenviar código en 60s")
            val codigo = TestBackend.stub.otp(email)!!
            check(codigo != primero)
            rule.onNodeWithText("Código de verificación").performTextInput(codigo)
            rule.tocar("Verificar")
            rule.espera(empresas)
        }
    }

    @Test
    fun recuperarContrasena() {
        val email = AppDePrueba.correo()
        TestBackend.stub.crearUsuario(email, CLAVE)
        AppDePrueba.abrir().use {
            rule.espera("¿Olvidaste tu contraseña?")
            rule.tocar("¿Olvidaste tu contraseña?")
            rule.espera("Recupera tu contraseña")
            rule.escribir("Correo", email)
            rule.tocar("Enviar código")
            rule.espera("Te enviamos un código a tu correo.")
            // The recovery code is requested with the "recovery" type, separate from the signup
            // code.
            rule.escribir("Código de verificación", TestBackend.stub.otp(email, "recovery")!!)
            rule.escribir("Nueva contraseña", "nueva-clave")
            rule.escribir("Confirmar contraseña", "nueva-clave")
            rule.tocar("Restablecer contraseña")
            rule.espera(empresas)
        }
        // Logging in through the API with the new password; post's check fails the test unless the
        // backend accepts it.
        AppDePrueba.post("/auth/v1/token?grant_type=password", """{"email":"$email","password":"nueva-clave"}""")
    }
}
