/*
 * Draws a back-arrow icon button for the payment detail screen. The caller's onBack callback is
 * passed straight through as the click handler, so no navigation logic lives here.
 */
package com.jalritix.app.ui.creditos

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.jalritix.app.R

internal class PagoDetalleBackIconButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Icon(
                painter = painterResource(R.drawable.ic_arrow_back),
                contentDescription = "Volver",
            )
        }
    }
}
