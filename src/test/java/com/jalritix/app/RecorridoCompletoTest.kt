/*
 * Drives the real app through Compose from a signed-out start to Home in one test. TestBackend
 * must run first (order 0) so the stub server is up and the stored session cleared before the app
 * opens, and AppDePrueba.reiniciar resets app state before each test. Each step waits for a text
 * with espera before acting, so screens loaded over the network are there when clicked. Two inputs
 * come from outside the UI: the verification code is read from the stub server, and the gallery
 * photo is answered through responder on the activity.
 */
package com.jalritix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.botonFlotante
import com.jalritix.app.ui.espera
import com.jalritix.app.ui.retencion.escribir
import com.jalritix.app.ui.retencion.escribirFoto
import com.jalritix.app.ui.retencion.responder
import java.io.File
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The whole app from its start: sign-up, the emailed code (read from the stand-in), a new company and its responsable, Home. */
@RunWith(RobolectricTestRunner::class)
class RecorridoCompletoTest {
    @get:Rule(order = 0) val backend = TestBackend()
    /**
     * An empty compose rule launches nothing: the app is opened inside the test by
     * AppDePrueba.abrir, and the use block closes it at the end.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Before fun reiniciar() = AppDePrueba.reiniciar()

    @Test
    fun registroCodigoEmpresaEInicio() {
        val email = AppDePrueba.correo()
        AppDePrueba.abrir().use { app ->
            rule.espera("No tengo cuenta. Registrarme")
            rule.onNodeWithText("No tengo cuenta. Registrarme").performClick()
            rule.escribir("Nombre", "Ana"); rule.escribir("Apellido", "Pérez"); rule.escribir("Correo", email)
            rule.escribir("Contraseña", AppDePrueba.CLAVE); rule.escribir("Confirmar contraseña", AppDePrueba.CLAVE)
            // The terms checkbox is found as the form's only toggleable node; onNode fails the
            // test if more than one node matches.
            rule.onNode(isToggleable()).performScrollTo().performClick()
            rule.onNodeWithText("Crear cuenta").performScrollTo().performClick()
            rule.espera("Ingresa el código")
            // The stub keeps the code it would have emailed to this address; the !! fails the test
            // here if none was issued.
            rule.escribir("Código de verificación", TestBackend.stub.otp(email)!!)
            rule.onNodeWithText("Verificar").performClick()
            rule.espera("Aún no tienes empresas registradas.")
            rule.botonFlotante(1)
            rule.escribir("RIF", AppDePrueba.rif()); rule.escribir("Razón social", "Recorrido C.A."); rule.escribir("Dirección", "Caracas")
            rule.onNodeWithText("Guardar").performClick()
            rule.espera("Nombre completo")
            rule.escribir("Nombre completo", "Ana Pérez"); rule.escribir("Número de documento", "12345678")
            // The image is written into the app cache before the click, so the Uri handed back
            // points at real content when the app reads it.
            val foto = Uri.fromFile(File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "cedula.jpg")).also(::escribirFoto)
            rule.onNodeWithText("Subir foto desde la galería").performScrollTo().performClick()
            // The pick-images request the app fires after the click is answered with an Intent
            // carrying the file Uri, as the system picker would.
            app.onActivity { a -> a.responder({ it.action == MediaStore.ACTION_PICK_IMAGES }) { Intent().setData(foto) } }
            rule.espera("Foto del documento lista.")
            rule.onNodeWithText("Guardar responsable").performScrollTo().performClick()
            rule.espera("Responsable registrado")
            // After the responsable is saved, the next prompt is skipped; Home then shows the
            // trial credits and the new company.
            rule.onNodeWithText("Omitir").performClick()
            rule.espera("Prueba gratis: te quedan 5 créditos")
            rule.onNodeWithText("Recorrido C.A.").assertExists()
        }
    }
}
