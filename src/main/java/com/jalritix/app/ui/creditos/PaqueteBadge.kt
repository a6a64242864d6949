/*
 * Shows a short semibold label that says why a credit package is highlighted.
 */
package com.jalritix.app.ui.creditos

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun PaqueteBadge(destaque: Destaque) {
    // Only POPULAR gets its own text; any other Destaque value shows the savings label.
    val label = if (destaque == Destaque.POPULAR) "Más popular" else "Más ahorro"
    // The padding gives the text room inside whatever badge shape wraps it.
    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}
