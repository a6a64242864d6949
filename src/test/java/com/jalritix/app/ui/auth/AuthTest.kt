package com.jalritix.app.ui.auth

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.jalritix.app.TestBackend
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.AppDePrueba.CLAVE
import com.jalritix.app.ui.espera
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Acceso: inicio de sesión, registro, verificación del correo y recuperación de contraseña. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val empresas = "Aún no tienes empresas registradas."

    @Before fun reiniciar() = AppDePrueba.reiniciar()

    private fun escribe(campo: String, texto: String) = rule.onNodeWithText(campo).performTextReplacement(texto)

    @Test
    fun iniciarSesion() {
        val email = AppDePrueba.correo()
        TestBackend.stub.crearUsuario(email, CLAVE)
        AppDePrueba.abrir().use {
            rule.espera("¿Olvidaste tu contraseña?")
            escribe("Correo", "sin-arroba")
            rule.onNodeWithText("Iniciar sesión").performClick()
            rule.espera("Ingresa un correo válido.")
            rule.espera("La contraseña debe tener al menos 6 caracteres.")
            escribe("Correo", email)
            escribe("Contraseña", "otra-clave")
            rule.onNodeWithText("Iniciar sesión").performClick()
            rule.espera("Correo o contraseña incorrectos.")
            escribe("Contraseña", CLAVE)
            rule.onNodeWithText("Iniciar sesión").performClick()
            rule.espera(empresas)
        }
    }

    /** Validación del registro: todos los mensajes a la vez; sin confirmación de correo entra directo. */
    @Test
    fun registroSinConfirmacionDeCorreo() {
        TestBackend.stub.confirmarEmail = false
        AppDePrueba.abrir().use {
            rule.espera("No tengo cuenta. Registrarme")
            rule.onNodeWithText("No tengo cuenta. Registrarme").performClick()
            escribe("Contraseña", CLAVE)
            escribe("Confirmar contraseña", "distinta1")
            rule.onNodeWithText("Crear cuenta").performClick()
            listOf("Ingresa tu nombre.", "Ingresa tu apellido.", "Ingresa un correo válido.",
                "Las contraseñas no coinciden.", "Debes aceptar los Términos y Condiciones para crear tu cuenta.")
                .forEach { rule.espera(it) }
            escribe("Nombre", "Ana"); escribe("Apellido", "Pérez"); escribe("Correo", AppDePrueba.correo())
            escribe("Confirmar contraseña", CLAVE)
            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText("Crear cuenta").performClick()
            rule.espera(empresas)
        }
    }

    @Test
    fun registroConCodigoYReenvio() {
        val email = AppDePrueba.correo()
        AppDePrueba.abrir().use {
            rule.espera("No tengo cuenta. Registrarme")
            rule.onNodeWithText("No tengo cuenta. Registrarme").performClick()
            escribe("Nombre", "Ana"); escribe("Apellido", "Pérez"); escribe("Correo", email)
            escribe("Contraseña", CLAVE); escribe("Confirmar contraseña", CLAVE)
            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText("Crear cuenta").performClick()
            rule.espera("Ingresa el código")
            rule.onNodeWithText("Reenviar código en 60s").assertIsNotEnabled()
            val primero = TestBackend.stub.otp(email)
            AppDePrueba.avanzar(60)
            rule.onNodeWithText("Reenviar código").assertIsEnabled().performClick()
            rule.espera("Te reenviamos un nuevo código")
            rule.espera("Reenviar código en 60s")
            val codigo = TestBackend.stub.otp(email)!!
            check(codigo != primero)
            rule.onNodeWithText("Código de verificación").performTextInput(codigo)
            rule.onNodeWithText("Verificar").performClick()
            rule.espera(empresas)
        }
    }

    @Test
    fun recuperarContrasena() {
        val email = AppDePrueba.correo()
        TestBackend.stub.crearUsuario(email, CLAVE)
        AppDePrueba.abrir().use {
            rule.espera("¿Olvidaste tu contraseña?")
            rule.onNodeWithText("¿Olvidaste tu contraseña?").performClick()
            rule.espera("Recupera tu contraseña")
            escribe("Correo", email)
            rule.onNodeWithText("Enviar código").performClick()
            rule.espera("Te enviamos un código a tu correo.")
            escribe("Código de verificación", TestBackend.stub.otp(email, "recovery")!!)
            escribe("Nueva contraseña", "nueva-clave")
            escribe("Confirmar contraseña", "nueva-clave")
            rule.onNodeWithText("Restablecer contraseña").performClick()
            rule.espera(empresas)
        }
        AppDePrueba.post("/auth/v1/token?grant_type=password", """{"email":"$email","password":"nueva-clave"}""")
    }
}
