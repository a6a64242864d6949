package com.jalritix.app.ui.creditos

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalritix.app.domain.model.SaldoCreditos
import com.jalritix.app.ui.theme.Amber100
import com.jalritix.app.ui.theme.Amber900
import com.jalritix.app.ui.theme.White

/**
 * Fills the caller's column with the plan summary: a faded caption, the plan kind, a status pill
 * and the balance line. Secondary lines use white with lower alpha, and the pill uses amber
 * colors.
 */
@Composable
internal fun ColumnScope.ResumenAzulContent(saldo: SaldoCreditos) {
    Text(
        text = "Plan actual",
        style = MaterialTheme.typography.labelMedium,
        color = White.copy(alpha = 0.75f),
    )
    Text(
        text = if (saldo.trial) "Prueba" else "Créditos",
        modifier = Modifier.padding(top = 2.dp),
        style = MaterialTheme.typography.headlineSmall,
        color = White,
        fontWeight = FontWeight.Bold,
    )
    // Order matters: an empty trial must be checked before the plain empty and trial cases, or it
    // would show a more generic message.
    val pill = when {
        saldo.sinCreditos && saldo.trial -> "Agotaste tus créditos de prueba"
        saldo.sinCreditos -> "Sin créditos disponibles"
        saldo.trial -> "Prueba gratis activa"
        else -> "Plan activo"
    }
    Surface(
        modifier = Modifier.padding(top = 8.dp),
        shape = MaterialTheme.shapes.extraLarge,
        color = Amber100,
        contentColor = Amber900,
    ) {
        PillLabel(pill = pill)
    }
    // Example: a balance of 25 reads "25 créditos disponibles", followed by the fixed note that
    // one credit pays for one receipt and credits don't expire.
    Text(
        text = "${saldo.saldo} créditos disponibles · 1 crédito = 1 comprobante · no vencen.",
        modifier = Modifier.padding(top = 10.dp),
        style = MaterialTheme.typography.bodyMedium,
        color = White.copy(alpha = 0.85f),
    )
}
