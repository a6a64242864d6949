/*
 * Picks what goes inside the save-receipt button. While the receipt is downloading it shows a
 * small spinner. Otherwise it shows the label text.
 */
package com.jalritix.app.ui.creditos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ComprobantePagoButtonContent(
    private val descargando: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        if (descargando) {
            // The spinner is kept at 18 dp with a 2 dp stroke and colored onPrimary, so it can sit
            // on a primary-colored surface.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.onPrimary,
            )
        } else {
            Text("Guardar")
        }
    }
}
