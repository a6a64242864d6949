/*
 * Composable list item with a full-width button that calls viewModel.cargarMas when clicked,
 * reading cargandoMas from the state holder to disable the button and show "Cargando…" while it is
 * true.
 */
package com.jalritix.app.ui.historial

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class HistorialCargarMasItem(
    private val viewModel: HistorialViewModel,
    private val state: State<HistorialUiState>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // remember keyed on viewModel keeps the same cargarMas reference across recompositions, so
        // the click handler changes only when the view model instance does.
        OutlinedButton(onClick = remember(viewModel) { viewModel::cargarMas }, modifier = Modifier.fillMaxWidth(), enabled = !state.value.cargandoMas) {
            Text(if (state.value.cargandoMas) "Cargando…" else "Cargar más")
        }
    }
}
