/*
 * Renders two extended floating action buttons in a column, placed 12 dp apart. Each click handler
 * is a callback object built from the view model. Each one is wrapped in remember keyed on the
 * view model, so recomposition reuses the same instance. A new instance is built only when the
 * view model changes.
 */
package com.jalritix.app.ui.empresa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * Floating action buttons of the company selection screen, stacked and aligned to the end.
 */
internal class EmpresaFabColumn(
    private val viewModel: EmpresaViewModel
) {
    @Composable
    operator fun invoke() {
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // This first button uses the theme's secondary container colors, which sets it apart
            // from the second button. The second button keeps the default floating action button
            // colors.
            ExtendedFloatingActionButton(
                text = ComposableSingletonsSeleccionEmpresaScreenKt.lambda7,
                icon = ComposableSingletonsSeleccionEmpresaScreenKt.lambda8,
                onClick = remember(viewModel) { FabCallbackA(viewModel) },
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
            )
            ExtendedFloatingActionButton(
                text = ComposableSingletonsSeleccionEmpresaScreenKt.lambda9,
                icon = ComposableSingletonsSeleccionEmpresaScreenKt.lambda10,
                onClick = remember(viewModel) { FabCallbackB(viewModel) },
            )
        }
    }
}
