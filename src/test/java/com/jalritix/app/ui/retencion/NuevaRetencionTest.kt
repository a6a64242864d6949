/*
 * Drives the Nueva retención flow end to end through MainActivity under Robolectric, against
 * TestBackend. Each test seeds an account with cuentaLista, sometimes adding a provider or a
 * retention through the helpers, opens the app, taps and types by visible text, and waits for the
 * screen's messages. Camera and gallery requests are answered through the activity's Robolectric
 * shadow with responder, after escribirFoto has written a JPEG where the app expects it. The
 * default time zone is set to Caracas before each test and restored after it.
 */
package com.jalritix.app.ui.retencion

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.MainActivity
import com.jalritix.app.TestBackend
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.espera
import java.io.File
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Nueva retención, from Home, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class NuevaRetencionTest {
    /**
     * With order 0 the backend rule is the outer one, so it is set up before the compose rule and
     * torn down after it.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val hoy = CalculoRetencion.hoyVenezuela().toString()
    private val zona = TimeZone.getDefault()

    // The invoice date defaults to the device's day and the emission date to Caracas' day: keep them equal.
    @Before fun zona() = TimeZone.setDefault(TimeZone.getTimeZone("America/Caracas"))
    @After fun restaurar() = TimeZone.setDefault(zona)

    /**
     * Returns the scenario so each test closes the activity with use.
     */
    private fun abrirFormulario(manual: Boolean = true): ActivityScenario<MainActivity> = AppDePrueba.abrir().also {
        rule.tocar("Nueva retención")
        if (manual) rule.tocar("Ingresar manualmente")
    }

    private fun elegirProveedor(nombre: String) {
        rule.tocar("Proveedor")
        rule.tocar(nombre)
    }

    /**
     * With consejosVistos false the photo tips appear before the camera can be used.
     */
    @Test fun laFotoIlegibleLlevaAlIngresoManualTrasLosConsejos() {
        cuentaLista(consejosVistos = false)
        abrirFormulario(manual = false).use { app ->
            rule.espera("Consejos para la foto")
            rule.tocar("Entendido")
            rule.tocar("Tomar foto")
            // The camera result carries no data: as with ACTION_IMAGE_CAPTURE, the photo is
            // written to the EXTRA_OUTPUT uri. The backend then reports it unreadable, so the form
            // falls back to manual entry with "Sujeto retenido" shown.
            app.onActivity { a ->
                a.responder({ it.action == MediaStore.ACTION_IMAGE_CAPTURE }) {
                    escribirFoto(it.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!); null
                }
            }
            rule.espera("No se pudo leer la factura. Ingresa los datos manualmente.")
            rule.onNodeWithText("Sujeto retenido").assertExists()
        }
    }

    /**
     * With one credit, emitting a retention after the screen has opened leaves none, so reading
     * the gallery photo is refused for lack of credits and the screen offers a recharge that leads
     * to the purchase options.
     */
    @Test fun sinCreditosLaFotoDeGaleriaLlevaACreditos() {
        val c = cuentaLista(creditos = 1)
        abrirFormulario(manual = false).use { app ->
            rule.espera("Elegir de la galería")
            c.retencion(c.proveedor("J123456784", "Uno"), "1", hoy, emitir = true) // gasta el único crédito
            rule.tocar("Elegir de la galería")
            val foto = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "galeria.jpg")
            escribirFoto(Uri.fromFile(foto))
            app.onActivity { a -> a.responder({ it.action == MediaStore.ACTION_PICK_IMAGES }) { Intent().setData(Uri.fromFile(foto)) } }
            rule.tocar("Recargar créditos")
            rule.espera("Comprar Básico")
        }
    }

    /**
     * 100 base plus 16 IVA gives the 116 total, and 75 % of 16 gives the 12,00 retained. "Primer
     * comprobante" shows while the company has no emitted retention, which is when
     * generarComprobante accepts numero_inicial.
     */
    @Test fun conProveedorNuevoEmiteCompartePdfYSigueConLaProxima() {
        cuentaLista()
        abrirFormulario().use { app ->
            rule.tocar("Nuevo proveedor")
            rule.escribir("RIF", "J-12345678-4")
            rule.escribir("Razón social", "Distribuidora Uno")
            rule.tocar("Crear")
            rule.espera("Distribuidora Uno (J-12345678-4)")
            rule.escribir("Base gravada", "100")
            rule.escribir("Monto del IVA", "16")
            rule.escribir("Total", "116")
            rule.onNodeWithText("Total calculado: Bs. 116,00").assertExists()
            rule.onNodeWithText("Los montos cuadran con el total.").assertExists()
            rule.onNodeWithText("IVA retenido: Bs. 12,00").assertExists()
            rule.onNodeWithText("Primer comprobante", substring = true).assertExists()
            rule.tocar("Guardar")
            rule.espera("Comprobante emitido")
            rule.tocar("Compartir")
            var compartido: Intent? = null
            // Polls the shadow for the next started activity; the share chooser wraps the real
            // intent in EXTRA_INTENT, so the PDF type is checked on the inner intent.
            rule.waitUntil(10_000) { app.onActivity { compartido = shadowOf(it).nextStartedActivity }; compartido != null }
            assertEquals("application/pdf", compartido!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
            rule.tocar("Nueva retención")
            rule.tocar("Ingresar manualmente")
            // After the first emission the voucher number is no longer asked for, and the
            // company's missing signature and seal is still flagged.
            rule.espera("Asignado automáticamente al emitir")
            rule.onNodeWithText("Tu empresa aún no tiene firma y sello", substring = true).assertExists()
        }
    }

    /**
     * Only an exempt base that equals the total, with no taxable base or IVA, makes the document
     * exempt, so it is saved without a voucher.
     */
    @Test fun exentaConProveedorExistenteSeGuardaSinComprobante() {
        cuentaLista().proveedor("J123456784", "Distribuidora Dos")
        abrirFormulario().use {
            elegirProveedor("Distribuidora Dos")
            rule.escribir("Base exenta", "50")
            rule.escribir("Total", "50")
            rule.espera("Documento exento")
            rule.tocar("Guardar")
            rule.espera("Registro exento guardado")
        }
    }

    /**
     * The seeded invoice is dated hoy so the note written today falls in the same fortnight.
     */
    @Test fun notaDeCreditoSeAsociaASuFacturaYSeEmite() {
        val c = cuentaLista()
        c.retencion(c.proveedor("J123456784", "Distribuidora Tres"), "A-0077", hoy)
        AppDePrueba.abrir().use {
            rule.tocar("Nueva retención")
            rule.tocar("Nota de crédito")
            rule.tocar("Ingresar manualmente")
            elegirProveedor("Distribuidora Tres")
            // Typing "77" finds "A-0077", whose leading zeros are dropped when numbers are
            // compared.
            rule.escribir("Buscar factura afectada por número", "77")
            rule.tocar("Factura A-0077", substring = true)
            rule.espera("Quitar factura afectada")
            rule.escribir("Base gravada", "10")
            // "1.6" and "11,6" show that both a decimal point and a decimal comma are accepted: 10
            // + 1.6 = 11.6.
            rule.escribir("Monto del IVA", "1.6")
            rule.escribir("Total", "11,6")
            rule.tocar("Guardar")
            rule.espera("Comprobante emitido")
        }
    }

    /**
     * Each Guardar shows only the first failing check, so the fields are filled one at a time in
     * the order the checks run.
     */
    @Test fun guardarValidaEnSuOrden() {
        cuentaLista().proveedor("J123456784", "Distribuidora Dos")
        abrirFormulario().use {
            rule.tocar("Guardar")
            rule.espera("Selecciona o crea un proveedor.")
            elegirProveedor("Distribuidora Dos")
            fun guardarEspera(error: String) = rule.tocar("Guardar").also { rule.espera(error) }
            guardarEspera("Ingresa el total de la factura.")
            rule.escribir("Total", "100")
            guardarEspera("Ingresa el IVA de la factura o, si es 100% exenta, el monto exento.")
            rule.escribir("Base gravada", "100")
            guardarEspera("La base gravada genera IVA: ingresa el monto del IVA.")
            rule.escribir("Monto del IVA", "16")
            guardarEspera("La factura no cuadra")
            rule.escribir("Total", "116")
            rule.escribir("N° de comprobante", "20x26") // solo quedan los dígitos
            guardarEspera("El número de comprobante debe tener 14 dígitos")
        }
    }
}
