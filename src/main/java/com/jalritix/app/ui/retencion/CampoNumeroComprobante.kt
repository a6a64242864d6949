/*
 * Shows a retention receipt's number in a text field that stays locked until the user accepts a
 * warning dialog. The local flag `confirmar` links the pencil button to the dialog. Confirming
 * clears the flag and calls onHabilitarEdicion, and the caller must then pass editable = true
 * before the field accepts input. Typed text goes straight to onNumeroChange, with no format or
 * minimum check here.
 */
package com.jalritix.app.ui.retencion

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.jalritix.app.ui.components.AppTextField

/**
 * Número de comprobante de retención. Mientras no es editable, se muestra
 * bloqueado con un lápiz; el lápiz abre un aviso y, al confirmarlo, pide
 * habilitar una edición acotada solo hacia adelante.
 *
 * Formato: AAAAMM+8 dígitos = 14 dígitos. El usuario ajusta solo los
 * últimos 8 (el correlativo).
 */
private const val PRIMER_CORRELATIVO = "00000001"

/**
 * The caller owns numero, editable and numeroMinimo; this composable only keeps whether the dialog
 * is open.
 */
@Composable
fun CampoNumeroComprobante(
    numero: String,
    editable: Boolean,
    numeroMinimo: String?,
    onNumeroChange: (String) -> Unit,
    onHabilitarEdicion: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Aviso antes de habilitar la edición: el correlativo no se rebaja.
    var confirmar by remember { mutableStateOf(false) }
    AppTextField(
        value = numero,
        onValueChange = onNumeroChange,
        label = "N° de comprobante",
        modifier = modifier,
        keyboardType = KeyboardType.Number,
        supportingText = when {
            // The branches are checked in order, so a locked field shows this hint even when
            // numeroMinimo is set.
            !editable -> "Asignado automáticamente al emitir. Toca el lápiz para ajustarlo."
            // Only the last 8 digits are compared: "20240100000001" yields "00000001" and counts
            // as a first receipt. A null numeroMinimo makes the comparison false.
            numeroMinimo?.takeLast(8) == PRIMER_CORRELATIVO ->
                "Primer comprobante: si ya emitías con otro sistema, ajusta los últimos 8 dígitos para continuar tu numeración."
            // For example, numeroMinimo "20240300000042" shows "mínimo 00000042".
            numeroMinimo != null ->
                "Ajusta los últimos 8 dígitos solo hacia adelante (mínimo ${numeroMinimo.takeLast(8)})."
            else -> "Ajusta los últimos 8 dígitos solo hacia adelante."
        },
        trailingIcon = if (!editable) {
            {
                // Tapping only opens the dialog; editing is enabled only by its confirm button.
                IconButton(onClick = { confirmar = true }) {
                    Icon(Icons.Outlined.Edit, contentDescription = "Editar número de comprobante")
                }
            }
        } else null,
        enabled = editable,
    )
    // Cancel and tapping outside both clear the flag without calling onHabilitarEdicion. The text
    // adds the full 14-digit minimum only when it is not null.
    if (confirmar) {
        AlertDialog(
            onDismissRequest = { confirmar = false },
            title = { Text("Editar número de comprobante") },
            text = {
                Text(
                    "El número debe cumplir las reglas vigentes: 14 dígitos, los " +
                        "primeros 6 son el año y mes de emisión (AAAAMM) y el correlativo " +
                        "solo puede avanzar — no puede retroceder ni reutilizar números de " +
                        "comprobantes ya emitidos." +
                        (numeroMinimo?.let { " El mínimo disponible es $it." } ?: "") +
                        " Úsalo solo si también emites comprobantes fuera de la app y necesitas saltar la secuencia.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmar = false
                    onHabilitarEdicion()
                }) { Text("Habilitar edición") }
            },
            dismissButton = {
                TextButton(onClick = { confirmar = false }) { Text("Cancelar") }
            },
        )
    }
}
