/*
 * Pure unit tests, with no Android or server, of the rules behind two notices. The first is which
 * reported payments changed state, or newly got an invoice, since the previous snapshot, and the
 * texts for each. The second is on which days the fortnight reminder fires and what it says.
 */
package com.jalritix.app.core

import com.jalritix.app.core.notificaciones.CambiosPago
import com.jalritix.app.core.notificaciones.RecordatorioQuincena
import com.jalritix.app.domain.model.PagoReportado
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Reglas de los avisos: cambios de estado de pagos y recordatorio de cierre de quincena. */
class ReglasNotificacionesTest {
    /**
     * Builds a PagoReportado where only id, state, notes and invoice number vary; the reference is
     * "R" plus the id, which the messages quote as "ref. R…".
     */
    private fun pago(id: String, estado: String, factura: String? = null, notas: String? = null) = PagoReportado(
        id, "pago_movil", "R$id", 10.0, "USD", "BASICO", estado, notas, null, null, null, null, null, true,
        null, null, null, null, null, null, null, factura, null, null,
    )

    @Test fun cambiosDePago() {
        val previos = mapOf("a" to "reportado", "b" to "reportado", "c" to "verificado", "d" to "reportado")
        val actuales = listOf(pago("a", "verificado"), pago("b", "rechazado", notas = "Monto errado"),
            pago("c", "rechazado"), pago("d", "reportado"), pago("e", "verificado"))
        // Only a and b count. Each leaves "reportado". c goes from verificado to rechazado and is
        // not reported, d is unchanged, and e has no previous state, so a payment seen for the
        // first time is not a transition.
        assertEquals(listOf("a", "b"), CambiosPago.transiciones(previos, actuales).map { it.id })
        assertEquals("Pago rechazado" to "Tu pago (ref. Rb) fue rechazado. Motivo: Monto errado", CambiosPago.mensaje(actuales[1]))
        assertEquals("Pago verificado", CambiosPago.mensaje(actuales[0]).first)

        val facturas = listOf(pago("a", "verificado", factura = "17"), pago("b", "verificado", factura = "18"), pago("e", "verificado", "19"))
        // Only a counts. Its previous flag is false and it now carries an invoice. b was already
        // flagged true, and e has no entry in the map.
        assertEquals(listOf("a"), CambiosPago.facturasEmitidas(mapOf("a" to false, "b" to true), facturas).map { it.id })
        assertEquals("Tu factura fiscal (ref. Ra) ya está disponible (N° 17).", CambiosPago.mensajeFactura(facturas[0]).second)
    }

    @Test fun recordatorioDeQuincena() {
        val r = RecordatorioQuincena
        // Cases by day: the 12th, three days before the 15th close, does not fire; the 13th does.
        // February's last day fires although the reminder was sent the day before. The 15th,
        // already sent that day, does not fire, and the 28th of May, three days before the 31st,
        // does not fire.
        assertFalse(r.debeNotificar(LocalDate.parse("2026-05-12"), null))
        assertTrue(r.debeNotificar(LocalDate.parse("2026-05-13"), null))
        assertTrue(r.debeNotificar(LocalDate.parse("2026-02-28"), "2026-02-27"))
        assertFalse(r.debeNotificar(LocalDate.parse("2026-05-15"), "2026-05-15"))
        assertFalse(r.debeNotificar(LocalDate.parse("2026-05-28"), null))
        val cierre = LocalDate.parse("2026-05-31")
        assertEquals("Tienes 1 retención pendiente de emitir antes del 31/05.", r.mensaje(1, cierre))
        assertEquals("Tienes 3 retenciones pendientes de emitir antes del 31/05.", r.mensaje(3, cierre))
        // With zero pending retentions the message changes to a reminder to export the SENIAT TXT.
        assertEquals("La quincena cierra el 31/05: recuerda exportar el TXT del SENIAT.", r.mensaje(0, cierre))
    }
}
