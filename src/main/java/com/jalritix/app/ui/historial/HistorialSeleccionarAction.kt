/*
 * Click callback bound to one RetencionHistorial item, passing it to viewModel.seleccionar on each
 * invocation.
 */
package com.jalritix.app.ui.historial

import com.jalritix.app.domain.model.RetencionHistorial

internal class HistorialSeleccionarAction(
    private val viewModel: HistorialViewModel,
    private val item: RetencionHistorial
) : Function0<Unit> {

    override fun invoke() {
        viewModel.seleccionar(item)
    }
}
