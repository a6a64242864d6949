/*
 * Shows a payment's status as a padded, semibold label. The wording comes from etiquetaEstadoPago
 * applied to the payment's estado, so this class only decides the styling.
 */
package com.jalritix.app.ui.creditos

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalritix.app.domain.model.PagoReportado

internal class EtiquetaEstadoPagoText(
    private val pago: PagoReportado,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = etiquetaEstadoPago(pago.estado),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
