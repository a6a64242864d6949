/*
 * Shows the blocking terms notice for the version in AvisoTerminos, with optional notes, links to
 * both documents and the last error. The caller owns isLoading and error: onAceptar starts the
 * request, and the dialog stays up until the caller stops composing it. After a failure, the error
 * line appears and the user can tap Aceptar again once isLoading is false.
 */
package com.jalritix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import com.jalritix.app.core.Constants
import com.jalritix.app.domain.model.AvisoTerminos

/**
 * Re-aceptación de los Términos y la Política de Privacidad. Bloquea la app: no se cierra tocando
 * fuera ni con atrás, y la única salida es "Aceptar". Mientras [isLoading] el botón no acepta toques.
 */
@Composable
fun DialogTerminos(aviso: AvisoTerminos, isLoading: Boolean, error: String?, onAceptar: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = onAceptar, enabled = !isLoading) {
                // While loading, an 18 dp spinner replaces the label inside the disabled button.
                if (isLoading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Aceptar")
            }
        },
        title = { Text("Actualizamos los Términos") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "Publicamos la versión ${aviso.version} de los Términos y Condiciones y la Política de " +
                        "Privacidad. Para seguir usando JalriTix debes aceptarlos.",
                    style = MaterialTheme.typography.bodyMedium
                )
                // Notes appear only when they hold visible text; null, empty and whitespace-only
                // notes are skipped.
                if (!aviso.notas.isNullOrBlank()) {
                    Text(aviso.notas, style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                val estilo = TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary, textDecoration = TextDecoration.Underline))
                // Both links share one underline style, open their URLs when tapped, and are
                // separated by a middle dot.
                Text(buildAnnotatedString {
                    withLink(LinkAnnotation.Url(Constants.TERMINOS_URL, estilo)) { append("Términos y Condiciones") }
                    append("  ·  ")
                    withLink(LinkAnnotation.Url(Constants.PRIVACIDAD_URL, estilo)) { append("Política de Privacidad") }
                }, style = MaterialTheme.typography.bodySmall)
                // The error sits last, under the links, and appears only while it is non-null.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        }
    )
}
