package com.jalritix.app.core.notificaciones

import com.jalritix.app.domain.model.PagoReportado

/**
 * Lógica pura de detección de transiciones de estado de un pago.
 * Sin Android → testeable en JVM.
 */
object CambiosPago {

    /**
     * Compared by exact, case-sensitive match. A pago whose id is missing from the previous map
     * never counts as a transition, since the lookup yields null.
     */
    const val ESTADO_REPORTADO = "reportado"
    const val ESTADO_VERIFICADO = "verificado"
    const val ESTADO_RECHAZADO = "rechazado"

    /**
     * Devuelve los pagos que pasaron de REPORTADO a verificado/rechazado
     * comparando los estados previos (id → estado) con la lista actual.
     */
    fun transiciones(
        previos: Map<String, String>,
        actuales: List<PagoReportado>,
    ): List<PagoReportado> = actuales.filter { p ->
        previos[p.id] == ESTADO_REPORTADO &&
            (p.estado == ESTADO_VERIFICADO || p.estado == ESTADO_RECHAZADO)
    }

    /**
     * Devuelve los pagos para los que se acaba de emitir la factura fiscal
     * (antes no estaba emitida y ahora tienen número de factura), comparando
     * los estados previos (id → emitida) con la lista actual.
     */
    fun facturasEmitidas(
        previos: Map<String, Boolean>,
        actuales: List<PagoReportado>,
    ): List<PagoReportado> = actuales.filter { p ->
        previos[p.id] == false && p.facturaNumero != null
    }

    /** Mensaje (título, cuerpo) para una factura recién emitida. */
    fun mensajeFactura(pago: PagoReportado): Pair<String, String> {
        val ref = pago.referencia
        // Empty without an invoice number, so the body ends right after "disponible". For example,
        // number 17 appends " (N° 17)".
        val num = pago.facturaNumero?.let { " (N° $it)" } ?: ""
        return "Factura disponible" to "Tu factura fiscal (ref. $ref) ya está disponible$num."
    }

    /** Mensaje (título, cuerpo) para un cambio de estado concreto. */
    fun mensaje(pago: PagoReportado): Pair<String, String> = if (pago.estado == ESTADO_VERIFICADO) {
        "Pago verificado" to "Tu pago (ref. ${pago.referencia}) fue verificado: los créditos ya están acreditados."
    } else {
        // Every state other than verificado lands here. Null or blank notes add no reason suffix.
        val motivo = pago.notas?.takeIf { it.isNotBlank() }?.let { " Motivo: $it" } ?: ""
        "Pago rechazado" to "Tu pago (ref. ${pago.referencia}) fue rechazado.$motivo"
    }
}
