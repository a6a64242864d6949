/*
 * Composable row content that draws an error-colored label whose wording depends on the item's
 * retencion estado.
 */
package com.jalritix.app.ui.historial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.jalritix.app.domain.model.RetencionHistorial

internal class DetalleRetencionAnularText(
    private val item: RetencionHistorial
) : Function3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // Only the exact lowercase string "exenta" selects "Anular registro…"; any other estado,
        // including other casing, shows "Anular comprobante…".
        Text(text = if (item.retencion.estado == "exenta") "Anular registro…" else "Anular comprobante…", color = MaterialTheme.colorScheme.error)
    }
}
