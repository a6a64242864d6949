/*
 * Exercises the history screen against TestBackend: deep-link filtering and paging, issuing and
 * sharing a comprobante, voiding inside an already declared quincena, and exporting the quincena
 * TXT. Each test seeds data through cuentaLista, proveedor and retencion, then opens MainActivity
 * through AppDePrueba and drives it by visible text. Dates come from
 * CalculoRetencion.hoyVenezuela. The current and other quincena labels are derived from that date
 * once per test instance, so the expected numbers and filter chips follow whichever half of the
 * month the run falls in. Because rows live in a lazy list, every row is reached through
 * bajarHasta before it is asserted or tapped.
 */
package com.jalritix.app.ui.historial

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.jalritix.app.MainActivity
import com.jalritix.app.TestBackend
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.espera
import com.jalritix.app.ui.retencion.cuentaLista
import com.jalritix.app.ui.retencion.escribir
import com.jalritix.app.ui.retencion.proveedor
import com.jalritix.app.ui.retencion.retencion
import com.jalritix.app.ui.retencion.tocar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.format.DateTimeFormatter

/** Historial against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class HistorialTest {
    /**
     * The lower order runs outside, so the backend is up before the compose rule and outlives it.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val hoy = CalculoRetencion.hoyVenezuela()
    /**
     * quincena returning 1 means the first half, and any other value is taken as the second; a
     * date in quincena 2 gives "2ª quincena" here and "1ª quincena" in otraQuincena.
     */
    private val quincena = if (CalculoRetencion.quincena(hoy) == 1) "1ª quincena" else "2ª quincena"
    private val otraQuincena = if (CalculoRetencion.quincena(hoy) == 1) "2ª quincena" else "1ª quincena"

    private fun verHistorial(): ActivityScenario<MainActivity> = AppDePrueba.abrir().also { rule.tocar("Ver historial") }

    /**
     * performScrollToNode throws while the list or the target is not composed yet, so the scroll
     * is retried for up to 10 s; the substring match lets "Factura P051" match inside a longer row
     * text.
     */
    private fun bajarHasta(texto: String) = rule.waitUntil(10_000) {
        runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(texto, substring = true)) }.isSuccess
    }

    /** Rows live in a lazy list: scroll to the row, then open it. */
    private fun fila(texto: String) = bajarHasta(texto).also { rule.tocar(texto, substring = true) }

    /**
     * Pops the next started activity on each poll until one appears, then unwraps EXTRA_INTENT,
     * where a chooser carries the real share intent; the !! fails the test if that extra is
     * absent.
     */
    private fun ActivityScenario<MainActivity>.compartido(): Intent {
        var i: Intent? = null
        rule.waitUntil(10_000) { onActivity { i = shadowOf(it).nextStartedActivity }; i != null }
        return i!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test fun elEnlaceFiltraPorEstadoYLaListaPaginaYFiltra() {
        val c = cuentaLista()
        val p = c.proveedor("J123456784", "Distribuidora Uno")
        (1..51).forEach { c.retencion(p, "P%03d".format(it), hoy.toString()) }
        // The only emitted retention, there to show that the pendiente filter from the link
        // excludes it.
        c.retencion(c.proveedor("J300000001", "Servicios Dos"), "EMIT1", hoy.toString(), emitir = true)
        AppDePrueba.abrir("jalritix://historial?estado=pendiente").use {
            bajarHasta("Factura P051")
            bajarHasta("Cargar más")
            rule.tocar("Cargar más")
            bajarHasta("Factura P001")
            assertTrue(rule.onAllNodesWithText("Servicios Dos").fetchSemanticsNodes().isEmpty())
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
            rule.tocar("Todos")
            rule.escribir("Buscar (comprobante, factura o proveedor)", "servicios")
            bajarHasta("Servicios Dos")
            // The first comprobante number is the period followed by an eight-digit sequence; for
            // a period value P it reads P00000001.
            rule.onNodeWithText("Comprobante ${CalculoRetencion.periodo(hoy)}00000001", substring = true).assertExists()
            // Every seeded row carries today's date, so filtering by the other quincena must leave
            // the list empty.
            rule.tocar(otraQuincena)
            bajarHasta("No hay retenciones con estos filtros.")
        }
    }

    @Test fun elDetalleEmiteLaPendienteCompartePdfYOfreceGuardarElDeLaEmitida() {
        val c = cuentaLista()
        c.retencion(c.proveedor("J123456784", "Distribuidora Uno"), "F-10", hoy.toString())
        verHistorial().use { app ->
            fila("Factura F-10")
            rule.tocar("Emitir comprobante")
            rule.espera("Comprobante emitido")
            rule.tocar("Compartir")
            // Emitting opens a result from which Compartir must launch a share whose inner intent
            // type is application/pdf.
            assertEquals("application/pdf", app.compartido().type)
            rule.tocar("Cerrar")
            // Back in the list, the row must show the Emitida status before it is reopened for the
            // saved-PDF path.
            bajarHasta("· Emitida")
            fila("Factura F-10")
            rule.tocar("Guardar PDF") // up to the system's save picker (its copy toasts off the main thread under compose tests)
            var guardar: Intent? = null
            // The save picker is started for a result, so it is read from
            // nextStartedActivityForResult and not from nextStartedActivity.
            rule.waitUntil(10_000) { app.onActivity { guardar = shadowOf(it).nextStartedActivityForResult?.intent }; guardar != null }
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, guardar!!.action)
            assertEquals("application/pdf", guardar!!.type)
        }
    }

    @Test fun anularEnQuincenaDeclaradaPideConfirmacion() {
        val c = cuentaLista()
        c.retencion(c.proveedor("J123456784", "Distribuidora Uno"), "F-20", hoy.toString(), emitir = true)
        // Marks the current quincena as declared directly through the RPC with the account's
        // token, so the app finds it already declared when it opens.
        AppDePrueba.post("/rest/v1/rpc/registrar_declaracion_txt", """{"p_empresa_id":"${c.empresaId}",
            "p_periodo":"${CalculoRetencion.periodo(hoy)}","p_quincena":${CalculoRetencion.quincena(hoy)}}""", c.token)
        val hoyCaracas = "${hoy.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))} · " // instants shown in Caracas time, day first
        verHistorial().use {
            rule.tocar(quincena)
            rule.espera("Quincena declarada en SENIAT: $hoyCaracas")
            fila("Factura F-20")
            rule.tocar("Anular comprobante…")
            // The first Anular, tapped with no reason entered, must be refused with a prompt for
            // the motive.
            rule.tocar("Anular")
            rule.espera("Indica el motivo de la anulación.")
            rule.escribir("Motivo de la anulación", "Monto errado")
            rule.tocar("Anular")
            // The second attempt, now with a reason, must hit the declared-quincena warning, which
            // then needs an explicit override.
            rule.espera("La quincena ya fue declarada en SENIAT ($hoyCaracas")
            rule.tocar("Anular de todas formas")
            bajarHasta("· Anulada")
            fila("Factura F-20")
            rule.espera("Anulada el $hoyCaracas")
        }
    }

    @Test fun exportaElTxtDeLaQuincenaYLaMarcaDeclarada() {
        val c = cuentaLista()
        c.retencion(c.proveedor("J123456784", "Distribuidora Uno"), "F-30", hoy.toString(), emitir = true)
        verHistorial().use { app ->
            bajarHasta("Factura F-30")
            // Export stays disabled until a quincena is selected.
            rule.onNodeWithContentDescription("Exportar TXT").assertIsNotEnabled()
            rule.tocar(quincena)
            rule.onNodeWithContentDescription("Exportar TXT").assertIsEnabled().performClick()
            // The count is the single emitted retention seeded above.
            rule.espera("1 retenciones")
            rule.tocar("Compartir")
            assertEquals("text/plain", app.compartido().type)
            rule.tocar("Marcar quincena como declarada")
            rule.tocar("Confirmar")
            rule.espera("Quincena declarada en SENIAT")
        }
    }
}
