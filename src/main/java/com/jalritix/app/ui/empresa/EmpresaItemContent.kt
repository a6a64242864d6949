/*
 * Builds the card for one list position by looking up the company at the given index and wiring
 * five callbacks into EmpresaCard. Each callback is a small object bound to that company. Each one
 * is remembered with two keys: the company and its target, which is the view model or the supplied
 * handler. Recomposition therefore passes the same instances unless the company or the target
 * changes.
 */
package com.jalritix.app.ui.empresa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalritix.app.domain.model.Empresa

/**
 * Content of one row of the company list: a card whose actions are remembered per company.
 */
class EmpresaItemContent(
    private val items: List<Empresa>,
    private val viewModel: EmpresaViewModel,
    private val onEditarResponsable: (String) -> Unit,
    private val onFirmaSello: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val empresa = items[index]
        val seleccionar = remember(viewModel, empresa) {
            SeleccionarEmpresaAction(viewModel, empresa)
        }
        val editar = remember(viewModel, empresa) {
            AbrirEditarEmpresaAction(viewModel, empresa)
        }
        // This one is keyed on the handler rather than the view model, because it only forwards
        // the company id to onEditarResponsable.
        val editarResponsable = remember(onEditarResponsable, empresa) {
            EditarResponsableAction(onEditarResponsable, empresa)
        }
        val firmaSello = remember(onFirmaSello, empresa) {
            FirmaSelloAction(onFirmaSello, empresa)
        }
        val eliminar = remember(viewModel, empresa) {
            AbrirEliminarEmpresaAction(viewModel, empresa)
        }
        EmpresaCard(
            empresa = empresa,
            onClick = seleccionar,
            onEditar = editar,
            onResponsable = editarResponsable,
            onFirmaSello = firmaSello,
            onEliminar = eliminar,
        )
    }
}
