/*
 * Holds one company and, when invoked, asks the view model to open editing for that company.
 */
package com.jalritix.app.ui.empresa

import com.jalritix.app.domain.model.Empresa

internal class AbrirEditarEmpresaAction(
    private val viewModel: EmpresaViewModel,
    private val empresa: Empresa
) : Function0<Unit> {
    override fun invoke() {
        viewModel.abrirEditar(empresa)
    }
}
