/*
 * Walks the credits flow end to end: buying a package while reporting a mobile payment, then
 * opening payment details from a deep link and fetching the payment PDF. The screens compute
 * totals per method and invoice choice, the form validates in stages, and the stored row in
 * TestBackend is inspected afterwards. Picker and chooser intents are answered or captured on the
 * activity through shadowOf and the shared responder helper.
 */
package com.jalritix.app.ui.creditos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.TestBackend
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.espera
import com.jalritix.app.ui.retencion.escribir
import com.jalritix.app.ui.retencion.escribirFoto
import com.jalritix.app.ui.retencion.responder
import com.jalritix.app.ui.retencion.tocar
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Créditos: saldo, paquetes, compra reportando el pago, detalle del pago y su comprobante PDF. */
@RunWith(RobolectricTestRunner::class)
class CreditosTest {
    /**
     * Order 0 starts the backend before the compose rule that waits on the activity.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * A getter so each read gets the current test's cacheDir, which Robolectric changes per test.
     */
    private val cache get() = ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir

    @Before fun reiniciar() = AppDePrueba.reiniciar()

    /**
     * assertExists fails at once, so this is only used after a wait has shown the screen.
     */
    private fun existe(vararg textos: String) = textos.forEach { rule.onNodeWithText(it).assertExists() }

    /** Compra de un paquete: totales por método y factura, validaciones del formulario, reporte y vuelta. */
    @Test
    fun comprarUnPaqueteReportandoElPago() {
        // Account with its active company and accepted terms, stored in the app before it opens.
        val cuenta = AppDePrueba.sesion()
        AppDePrueba.abrir().use { app ->
            rule.tocar("Ver créditos y recargar")
            rule.espera("5 créditos disponibles")
            existe("Aún no has comprado créditos.")
            rule.tocar("Comprar Básico")
            rule.tocar("Reportar pago")
            rule.espera("Indica si necesitas factura fiscal.")
            // Con factura: IVA 16 %; en pago móvil sin IGTF, y el total en Bs a la tasa del día (36,5).
            rule.tocar("Sí, con factura")
            // The Bs total is the invoiced dollar total times the day's rate: 5.80 × 36.5 =
            // 211.70.
            rule.espera("Bs. 211,70")
            // Base 5.00 plus 16 % IVA 0.80 gives 5.80.
            existe("$5,00", "$0,80", "$5,80")
            rule.tocar("USDT")
            // USDT adds 0.15, 3 % of the 5.00 base, for a 5.95 total.
            existe("$0,15", "$5,95")
            // Back to mobile payment, which has no surcharge, before the form is validated.
            rule.tocar("Pago móvil")
            rule.tocar("Reportar pago")
            rule.espera("Indica el domicilio fiscal.")
            // J123456784 has a valid check digit (see the RIF test).
            rule.escribir("RIF", "J123456784")
            rule.escribir("Domicilio fiscal", "Av. Urdaneta, Caracas")
            rule.escribir("Cédula o RIF", "12345678")
            rule.tocar("Reportar pago")
            rule.espera("Indica el teléfono afiliado (11 dígitos, ej. 04141234567).")
            rule.espera("Selecciona el banco desde el que pagaste.")
            // Typed with separators; the stored row holds only the 11 digits.
            rule.escribir("Teléfono afiliado", "0414-123.45.67")
            rule.tocar("Banco de origen")
            rule.tocar("0102 · Banco de Venezuela")
            rule.tocar("Reportar pago")
            rule.espera("Indica el número de referencia del pago.")
            rule.escribir("Número de referencia", "998877")
            rule.tocar("Reportar pago")
            rule.espera("Adjunta la captura del comprobante de pago.")
            // Writes a fake image into the cache so the picker result points at a readable file.
            val captura = Uri.fromFile(File(cache, "captura.jpg")).also(::escribirFoto)
            rule.tocar("Adjuntar captura del pago")
            // Answers the pending photo picker request with the file's URI.
            app.onActivity { it.responder({ i -> i.action == MediaStore.ACTION_PICK_IMAGES }) { Intent().setData(captura) } }
            rule.espera("Captura adjunta.")
            rule.tocar("Reportar pago")
            rule.tocar("Confirmar")
            rule.espera("Pago reportado. Lo verificaremos y acreditaremos tus créditos.")
            rule.tocar("En verificación")
            rule.espera("Estamos verificando tu pago", substring = true)
            // The detail screen has loaded the uploaded receipt once its image description
            // appears.
            rule.waitUntil(10_000) {
                rule.onAllNodesWithContentDescription("Captura del comprobante de pago").fetchSemanticsNodes().isNotEmpty()
            }
        }
        // Rows are compared as JSON text, and the last one holding this company's id is the
        // payment just reported.
        val pago = TestBackend.stub.filas("pagos").map { it.toString() }.last { cuenta.empresaId!! in it }
        // The amount is stored in Bs (211.7), the IVA in dollars (0.8), the phone as digits and
        // the document normalized to V12345678.
        listOf("\"monto\":211.7", "\"con_factura\":true", "\"monto_iva_usd\":0.8", "\"titular_telefono\":\"04141234567\"",
            "\"titular_documento\":\"V12345678\"", "\"titular_banco\":\"0102\"").forEach { assertTrue(pago, it in pago) }
    }

    /** Detalle abierto por el enlace de la notificación: motivo del rechazo; PDF solo con la factura emitida. */
    @Test
    fun detalleDelPagoPorEnlaceYSuComprobante() {
        val cuenta = AppDePrueba.sesion()
        // Reported through the API, then rejected with the reason the detail screen must show.
        val rechazado = AppDePrueba.pago(cuenta).also { TestBackend.stub.rechazarPago(it, "Referencia no encontrada") }
        AppDePrueba.abrir("jalritix://pago_detalle/$rechazado").use {
            rule.espera("Motivo: Referencia no encontrada", substring = true)
            existe("Rechazado")
        }
        // Verified without an invoice first, so the PDF is not available yet.
        val pagoId = AppDePrueba.pago(cuenta).also { TestBackend.stub.verificarPago(it) }
        AppDePrueba.abrir("jalritix://pago_detalle/$pagoId").use { app ->
            rule.tocar("Guardar")
            rule.espera("El comprobante no está disponible todavía. Intenta de nuevo.")
            // The invoice is issued now, and the same open screen's next request succeeds.
            TestBackend.stub.verificarPago(pagoId, facturar = true)
            rule.tocar("Compartir")
            rule.waitUntil(10_000) {
                var enviado: Intent? = null
                // nextStartedActivity consumes each started intent, so polling sees every launch
                // once until the chooser appears.
                app.onActivity { enviado = shadowOf(it).nextStartedActivity }
                enviado?.action == Intent.ACTION_CHOOSER
            }
            rule.tocar("Guardar")
            // Guardar descarga el PDF y abre el selector de destino con su nombre (se cancela aquí:
            // la copia y su aviso son del componente compartido).
            var pedido: Intent? = null
            // runCatching keeps the wait going while responder fails, until the create-document
            // request can be answered as cancelled.
            rule.waitUntil(10_000) {
                app.onActivity { a ->
                    pedido = runCatching { a.responder({ it.action == Intent.ACTION_CREATE_DOCUMENT }, Activity.RESULT_CANCELED) }.getOrNull()
                }
                pedido != null
            }
            // The suggested file name is the payment id plus ".pdf".
            assertEquals("$pagoId.pdf", pedido!!.getStringExtra(Intent.EXTRA_TITLE))
            // The downloaded copy in the cache starts with the PDF signature "%PDF".
            assertTrue(File(cache, "comprobantes-pago/$pagoId.pdf").readBytes().decodeToString().startsWith("%PDF"))
        }
    }
}
