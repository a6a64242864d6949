package com.jalritix.app.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.jalritix.app.domain.model.AvisoActualizacion

/**
 * Aviso de versión nueva.
 *
 * - [AvisoActualizacion.obligatoria]: sin fila de descarte, no se puede
 *   cerrar tocando fuera (onDismissRequest no hace nada). La única salida
 *   es actualizar.
 * - Opcional: descartable.
 *
 * "Actualizar" abre la URL de descarga con un Intent ACTION_VIEW.
 */
@Composable
fun DialogActualizacion(aviso: AvisoActualizacion, onDescartar: () -> Unit) {
    val context = LocalContext.current
    // Tapping Actualizar never calls onDescartar, so the dialog stays open after the download link
    // opens, whether or not the update is mandatory.
    val abrirDescarga = {
        try {
            // Any throwable, such as having no app that can open the URL, is caught here, and the
            // user sees no message.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(aviso.urlDescarga))
            )
        } catch (e: Throwable) {
            // Sin actividad que resuelva el intent: se ignora.
        }
    }

    // For a mandatory update, back presses and taps outside are ignored, so only the caller can
    // remove the dialog.
    AlertDialog(
        onDismissRequest = {
            // Obligatoria: bloqueo real por UI, no solo visual.
            if (!aviso.obligatoria) onDescartar()
        },
        confirmButton = {
            TextButton(onClick = abrirDescarga) { Text("Actualizar") }
        },
        dismissButton = if (aviso.obligatoria) {
            // Passing null leaves the dismiss slot empty, so no second button is drawn.
            null // no hay salida: solo se puede actualizar
        } else {
            { TextButton(onClick = onDescartar) { Text("Más tarde") } }
        },
        icon = { Icon(Icons.Default.Warning, contentDescription = null) },
        title = {
            Text(
                if (aviso.obligatoria) "Actualización necesaria"
                else "Versión nueva disponible"
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    if (aviso.obligatoria) {
                        "Tu versión de JalriTix ya no es compatible con el servicio. " +
                            "Descarga la versión ${aviso.versionDisponible} para continuar."
                    } else {
                        "Ya está disponible JalriTix ${aviso.versionDisponible}. " +
                            "Descárgala e instálala encima: no pierdes tu sesión ni tus datos."
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
                // Notes that are null, empty or only whitespace add no extra line of text.
                if (!aviso.notas.isNullOrBlank()) {
                    Text(
                        aviso.notas,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    )
}
