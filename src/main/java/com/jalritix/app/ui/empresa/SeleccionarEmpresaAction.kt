/*
 * A callback bound to one company that selects it in the view model by its id.
 */
package com.jalritix.app.ui.empresa

import com.jalritix.app.domain.model.Empresa

internal class SeleccionarEmpresaAction(
    private val viewModel: EmpresaViewModel,
    private val empresa: Empresa
) : Function0<Unit> {
    override fun invoke() {
        viewModel.seleccionar(empresa.id)
    }
}
