package com.jalritix.app.ui.components

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Times always display in Venezuelan time, whatever the device's own zone is.
 */
private val ZONA_VE: ZoneId = ZoneId.of("America/Caracas")
private val FORMATO_FECHA_HORA: DateTimeFormatter =
    DateTimeFormatter.ofPattern("dd/MM/yyyy · h:mm a", Locale("es", "VE"))

/**
 * Empty result for null or unparseable input, never an exception. Callers treat "" as "hide the
 * row". The input must be ISO-8601 with an offset, as OffsetDateTime.parse requires. The instant
 * is moved to Caracas time before formatting, so a stored "…T12:00Z" shows as 8:00 a.m.
 */
fun String?.fechaHora(): String {
    if (this == null) return ""
    return runCatching {
        OffsetDateTime.parse(this).atZoneSameInstant(ZONA_VE).format(FORMATO_FECHA_HORA)
    }.getOrDefault("")
}
