package com.jalritix.app.core.notificaciones

import com.jalritix.app.domain.calc.CalculoRetencion

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Decisión pura del recordatorio de quincena: cuándo avisar y con qué texto. */
object RecordatorioQuincena {

    /** Días de anticipación sobre el cierre de la quincena para empezar a avisar. */
    const val DIAS_ANTICIPACION = 2L

    /** ¿Conviene avisar hoy? Solo dentro de la ventana previa al cierre y una vez por día. */
    fun debeNotificar(hoy: LocalDate, ultimoDiaNotificado: String?): Boolean {
        val cierre = CalculoRetencion.finDeQuincena(hoy)
        // The window is inclusive. With a close on the 15th and 2 days of anticipation, reminders
        // start on the 13th.
        val dentroDeVentana = !hoy.isBefore(cierre.minusDays(DIAS_ANTICIPACION))
        // LocalDate.toString gives yyyy-MM-dd, which must match the stored value. A null value
        // always differs, so the first check can notify.
        val aunNoNotificadoHoy = hoy.toString() != ultimoDiaNotificado
        return dentroDeVentana && aunNoNotificadoHoy
    }

    /** Texto del recordatorio. Con pendientes, cuántas retenciones faltan por emitir; sin ellos, exportar el TXT. */
    fun mensaje(pendientes: Int, cierre: LocalDate): String {
        val fecha = cierre.format(FORMATO_FECHA)
        return when {
            // Zero or negative counts fall through to the export reminder.
            pendientes == 1 -> "Tienes 1 retención pendiente de emitir antes del $fecha."
            pendientes > 1 -> "Tienes $pendientes retenciones pendientes de emitir antes del $fecha."
            else -> "La quincena cierra el $fecha: recuerda exportar el TXT del SENIAT."
        }
    }

    private val FORMATO_FECHA = DateTimeFormatter.ofPattern("dd/MM")
}
