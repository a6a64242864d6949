/*
 * Draws the two full-width notice banners. Both delegate to one private Banner and differ only by
 * icon and container colors, so their shape, padding and layout always match.
 */
package com.jalritix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Aviso de error a lo ancho, sobre el color de contenedor de error. */
@Composable
fun ErrorBanner(mensaje: String, modifier: Modifier = Modifier) = Banner(
    mensaje, Icons.Filled.Warning, MaterialTheme.colorScheme.errorContainer,
    MaterialTheme.colorScheme.onErrorContainer, modifier
)

/** Aviso informativo a lo ancho, sobre el color de contenedor primario. */
@Composable
fun InfoBanner(mensaje: String, modifier: Modifier = Modifier) = Banner(
    mensaje, Icons.Filled.Info, MaterialTheme.colorScheme.primaryContainer,
    MaterialTheme.colorScheme.onPrimaryContainer, modifier
)

@Composable
private fun Banner(mensaje: String, icono: ImageVector, fondo: Color, texto: Color, modifier: Modifier) {
    // contentColor sets LocalContentColor for the row, so the icon tint and the text both take the
    // texto color without setting it themselves.
    Surface(modifier = modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = fondo, contentColor = texto) {
        // Top alignment keeps the icon beside the first line when a long message wraps.
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon is decorative; the message text already carries the meaning for
            // accessibility.
            Icon(icono, contentDescription = null)
            Text(mensaje, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
