/*
 * Drives the signature-and-stamp upload flow end to end under Robolectric, once through the camera
 * and crop screens and once through the gallery picker. Each system intent the app fires is
 * answered by hand inside onActivity, and esperarUsar then waits for the preview before the flow
 * continues. Each scenario from AppDePrueba.abrir is closed by use before the next one opens. The
 * camera test ends by reading the empresas row from TestBackend.stub for a stored URL, and the
 * gallery test reopens the app to find the saved image offered again.
 */
package com.jalritix.app.ui.firma

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.core.view.children
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageView
import com.jalritix.app.TestBackend
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.espera
import com.jalritix.app.ui.hasta
import com.jalritix.app.ui.retencion.cuentaLista
import com.jalritix.app.ui.retencion.escribirFoto
import com.jalritix.app.ui.retencion.pedido
import com.jalritix.app.ui.retencion.responder
import com.jalritix.app.ui.retencion.tocar
import java.io.File
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Firma y sello: real pixels are needed for the local background removal, hence native graphics. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirmaSelloTest {
    /**
     * Order 0 makes the backend rule the outer one, so it is in place before the compose rule
     * starts and is torn down after it.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Waits for the preview title, then polls for up to 10 s until the confirm button is enabled;
     * assertIsEnabled throws while the node is missing or disabled, and runCatching turns that
     * into a false poll.
     */
    private fun esperarUsar() {
        rule.espera("Vista previa")
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithText("Usar esta imagen").assertIsEnabled() }.isSuccess }
    }

    @Test fun desdeElAvisoSeFotografiaRecortaGuardaYVuelve() {
        val c = cuentaLista()
        AppDePrueba.abrir().use { app ->
            rule.tocar("Nueva retención")
            rule.tocar("Subir firma/sello")
            rule.tocar("Tomar foto")
            var foto: Uri? = null
            app.onActivity { a ->
                a.responder({ it.action == MediaStore.ACTION_IMAGE_CAPTURE }) {
                    // Writes a photo to the EXTRA_OUTPUT URI the app supplied and returns null
                    // from the handler; the !! fails the test if the app sent no output URI.
                    foto = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!.also(::escribirFoto); null
                }
            }
            esperarUsar()
            rule.tocar("Recortar")
            // The real crop screen, started from the intent the app launched; "Listo" pressed on its action bar.
            app.onActivity { a ->
                val pedido = a.pedido { it.component?.className == CropImageActivity::class.java.name }
                val recorte = Robolectric.buildActivity(CropImageActivity::class.java, pedido).setup().get()
                // Walks the view tree depth first, yielding each view and then its descendants,
                // because the action-bar button is found by its text rather than by id.
                fun vistas(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap(::vistas) ?: emptySequence())
                // Only a TextView that is shown and reads exactly Listo counts, so hidden or
                // differently labelled views are ignored.
                fun listo() = vistas(recorte.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text == "Listo" && it.isShown }
                hasta { listo() != null && recorte.findViewById<CropImageView>(com.canhub.cropper.R.id.cropImageView)?.wholeImageRect != null } // bar and photo
                listo()!!.performClick()
                // The result intent is read only after the crop activity reports that it is
                // finishing.
                hasta { recorte.isFinishing }
                assertTrue(shadowOf(recorte).resultIntent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, CropImage.ActivityResult::class.java)!!.isSuccessful)
                // Hands the crop activity's result code and intent back to the app's activity
                // under the same request intent, so the app can match the result to its launch.
                shadowOf(a).receiveResult(pedido, shadowOf(recorte).resultCode, shadowOf(recorte).resultIntent)
            }
            esperarUsar()
            rule.tocar("Usar esta imagen")
            // The message shows the image is accepted but not yet stored; the Guardar tap that
            // follows is what saves it.
            rule.espera("Nueva imagen lista (sin guardar).")
            rule.tocar("Guardar")
            rule.espera("Ingresar manualmente") // de vuelta en Nueva retención
            // After saving, the upload prompt must be gone from Nueva retención, so the test polls
            // for up to 10 s until no node carries that text.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Subir firma/sello").fetchSemanticsNodes().isEmpty() }
            // single fails the test if no empresas row, or more than one, has the account's
            // empresaId; that row must then hold a non-null firma_sello_url.
            val empresa = TestBackend.stub.filas("empresas").single { it["id"]?.jsonPrimitive?.content == c.empresaId }
            assertTrue(empresa["firma_sello_url"]?.jsonPrimitive?.contentOrNull != null)
        }
    }

    @Test fun muestraLaFirmaGuardadaDesdeLaListaDeEmpresas() {
        cuentaLista()
        AppDePrueba.abrir().use { app ->
            rule.tocar("Nueva retención")
            rule.tocar("Subir firma/sello")
            rule.tocar("Elegir de la galería")
            // The gallery answer points at a file in the app's cache directory, which escribirFoto
            // fills before the picker result is delivered.
            val foto = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "firma.jpg")
            escribirFoto(Uri.fromFile(foto))
            // ACTION_PICK_IMAGES is answered with an intent whose data is that file URI.
            app.onActivity { a -> a.responder({ it.action == MediaStore.ACTION_PICK_IMAGES }) { Intent().setData(Uri.fromFile(foto)) } }
            esperarUsar()
            rule.tocar("Usar esta imagen")
            rule.tocar("Guardar")
            rule.espera("Ingresar manualmente")
        }
        // Nueva apertura: la firma guardada se descarga y se muestra.
        AppDePrueba.abrir().use {
            // The second scenario is a fresh activity over the same backend data, so the image it
            // shows has to be the stored one.
            rule.tocar("Cambiar de empresa")
            rule.espera("Comercial Prueba")
            rule.onNodeWithContentDescription("Más opciones").performClick()
            rule.tocar("Firma y sello")
            rule.espera("Ya hay una imagen guardada. Puedes reemplazarla.")
            // Success is a node described as Firma y sello; the 10 s poll leaves time for the
            // image to load.
            rule.waitUntil(10_000) { runCatching { rule.onNodeWithContentDescription("Firma y sello").assertExists() }.isSuccess }
        }
    }
}
