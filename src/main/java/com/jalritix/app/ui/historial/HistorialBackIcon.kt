/*
 * Composable icon slot: an IconButton that calls onBack when clicked, with its icon content taken
 * from a shared singleton lambda.
 */
package com.jalritix.app.ui.historial

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class HistorialBackIcon(
    private val onBack: () -> Unit
) : Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(p1: Composer, p2: Int) {
        IconButton(onClick = onBack, content = `ComposableSingletons$HistorialScreenKt`.INSTANCE.`getLambda_2$app_prodRelease`())
    }
}
