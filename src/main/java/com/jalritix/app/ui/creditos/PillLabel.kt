/*
 * Draws padded semibold label text, used here as the content of the pill-shaped Surface in the
 * plan summary.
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
internal fun PillLabel(pill: String) = Text(
    text = pill,
    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
    style = MaterialTheme.typography.labelMedium,
    fontWeight = FontWeight.SemiBold,
)
