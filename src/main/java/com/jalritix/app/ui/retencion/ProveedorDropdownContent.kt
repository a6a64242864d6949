/*
 * Builds the supplier dropdown's entries from the form UI state, sends the chosen supplier's id to
 * the view model and shares the expanded flag with the caller.
 */
package com.jalritix.app.ui.retencion

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Menu entries of the supplier dropdown; picking one selects it and closes the menu. */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
internal fun ColumnScope.ProveedorDropdownContent(
    state: RetencionFormUiState,
    viewModel: RetencionFormViewModel,
    expanded: MutableState<Boolean>
) {
    // Entries keep the order of state.proveedores, and an empty list emits no items at all.
    state.proveedores.forEach { proveedor ->
        DropdownMenuItem(
            text = { ProveedorItemContent(proveedor = proveedor) },
            onClick = {
                viewModel.seleccionarProveedor(proveedor.id)
                expanded.value = false
            }
        )
    }
}
