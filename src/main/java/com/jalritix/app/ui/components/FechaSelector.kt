/*
 * Shows a date as a read-only field in day/month/year form and lets the user change it through a
 * Material 3 date picker dialog. The local flag `mostrar` controls whether the dialog is shown.
 * While it is open, the picker starts at `fecha`, taken as midnight UTC. Aceptar converts the
 * picked millis back to a date through UTC and passes it to `onFechaChange`. The component does
 * not store the result, so the field changes only once the caller passes the new date back in as
 * `fecha`.
 */
package com.jalritix.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Selector de fecha reutilizable que abre un [DatePickerDialog] de Material 3.
 *
 * @param fecha        Fecha actualmente seleccionada.
 * @param onFechaChange Llamado con la nueva fecha cuando el usuario confirma.
 * @param label        Texto flotante del campo (p. ej. "Fecha de registro").
 * @param modifier     Modificador del contenedor raíz.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FechaSelector(
    fecha: LocalDate,
    onFechaChange: (LocalDate) -> Unit,
    label: String,
    modifier: Modifier = Modifier
) {
    // Whether the dialog is open: a tap on the box sets it to true, and dismissing, Aceptar or
    // Cancelar set it back to false.
    var mostrar by remember { mutableStateOf(false) }

    // Remembered so the formatter is built once rather than on every recomposition; the pattern
    // gives a two-digit day and month and a four-digit year.
    val formato = remember { DateTimeFormatter.ofPattern("dd/MM/yyyy") }
    // Recomputed on each recomposition, so the text always follows the `fecha` the caller passes
    // in.
    val texto   = fecha.format(formato)

    // The click is handled on the Box because the text field inside is disabled and does not react
    // to taps itself.
    Box(modifier = modifier.fillMaxWidth().clickable { mostrar = true }) {
        // The disabled colors are overridden so the field keeps normal theme colors instead of
        // looking greyed out.
        OutlinedTextField(
            value         = texto,
            onValueChange = {},
            modifier      = Modifier.fillMaxWidth(),
            enabled       = false,
            readOnly      = true,
            label         = { Text(label) },
            trailingIcon  = { Icon(Icons.Default.DateRange, contentDescription = null) },
            colors        = OutlinedTextFieldDefaults.colors(
                disabledTextColor         = MaterialTheme.colorScheme.onSurface,
                disabledContainerColor    = MaterialTheme.colorScheme.surface,
                disabledBorderColor       = MaterialTheme.colorScheme.outline,
                disabledTrailingIconColor = MaterialTheme.colorScheme.primary,
                disabledLabelColor        = MaterialTheme.colorScheme.onSurfaceVariant
            )
        )
    }

    if (mostrar) {
        // Inicializamos el selector con el millis de la fecha actual (en UTC para
        // que LocalDate no sufra desfases de zona al convertir).
        val millis = fecha
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli()

        // This block leaves composition when the dialog closes, so reopening creates fresh state
        // from the current `fecha` rather than keeping the last selection.
        val estadoDP = rememberDatePickerState(initialSelectedDateMillis = millis)

        DatePickerDialog(
            onDismissRequest = { mostrar = false },
            confirmButton    = {
                TextButton(onClick = {
                    val millisSeleccionados = estadoDP.selectedDateMillis
                    if (millisSeleccionados != null) {
                        // UTC is used on the way back as on the way in, so the round trip gives
                        // the same calendar day whatever the device time zone.
                        val nuevaFecha = Instant
                            .ofEpochMilli(millisSeleccionados)
                            .atZone(ZoneOffset.UTC)
                            .toLocalDate()
                        // This runs only when the picker has a selection; if none is chosen, the
                        // dialog closes without a callback.
                        onFechaChange(nuevaFecha)
                    }
                    mostrar = false
                }) { Text("Aceptar") }
            },
            dismissButton = {
                TextButton(onClick = { mostrar = false }) { Text("Cancelar") }
            }
        ) {
            // The picker writes into `estadoDP`, the same state that Aceptar reads.
            DatePicker(state = estadoDP)
        }
    }
}
