/*
 * Composable row content for the anular dialog's confirm button, drawing a label in the theme's
 * error color with wording picked from the UI state.
 */
package com.jalritix.app.ui.historial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class AnularDialogConfirmText(
    private val state: HistorialUiState
) : Function3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // anulando is checked first, so while it is true the label stays "Anulando…" even if
        // anularRequiereConfirmacion is also set.
        Text(text = if (state.anulando) "Anulando…" else if (state.anularRequiereConfirmacion) "Anular de todas formas" else "Anular", color = MaterialTheme.colorScheme.error)
    }
}
