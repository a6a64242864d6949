/*
 * A callback bound to one company that passes the company's id to onFirmaSello when invoked.
 */
package com.jalritix.app.ui.empresa

import com.jalritix.app.domain.model.Empresa

internal class FirmaSelloAction(
    private val onFirmaSello: (String) -> Unit,
    private val empresa: Empresa
) : Function0<Unit> {
    override fun invoke() {
        onFirmaSello(empresa.id)
    }
}
