/*
 * Composable row action: an IconButton that calls viewModel.exportar, enabled only while the
 * state's puedeExportar is true.
 */
package com.jalritix.app.ui.historial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class HistorialExportButton(
    private val viewModel: HistorialViewModel,
    private val state: State<HistorialUiState>
) : Function3<RowScope, Composer, Int, Unit> {

    @Composable
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // Reading state.value here makes the button recompose on state changes, while the
        // remembered exportar reference stays the same for one viewModel.
        IconButton(onClick = remember(viewModel) { viewModel::exportar }, enabled = state.value.puedeExportar, content = `ComposableSingletons$HistorialScreenKt`.INSTANCE.`getLambda_3$app_prodRelease`())
    }
}
