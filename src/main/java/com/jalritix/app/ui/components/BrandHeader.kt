/*
 * Brand surfaces drawn on the primary color: a header row with greeting, title, subtitle and
 * caller-supplied actions, and a full-screen splash with the app name and a spinner. Both draw
 * their text in onPrimary so it reads on the primary background.
 */
package com.jalritix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Cabecera de marca: fondo primario con saludo, título (empresa) y subtítulo, y acciones a la
 * derecha. Deja sitio a la barra de estado (la app dibuja de borde a borde).
 */
@Composable
fun BrandHeader(
    title: String,
    subtitle: String,
    greeting: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val onPrimary = MaterialTheme.colorScheme.onPrimary
    // Providing onPrimary as the content color means icons and text placed in actions default to
    // it too.
    CompositionLocalProvider(LocalContentColor provides onPrimary) {
        // background comes before statusBarsPadding, so the primary color fills the area behind
        // the status bar while the text starts below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary)
                .statusBarsPadding()
                .padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the width left after the actions are measured, so a
            // long title cannot push the actions off screen.
            Column(Modifier.weight(1f)) {
                // Greeting and subtitle use 0.85 alpha so they read as secondary to the title.
                greeting?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = onPrimary.copy(alpha = 0.85f)) }
                Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = onPrimary)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = onPrimary.copy(alpha = 0.85f))
            }
            // The actions lambda is passed as this Row's content, so it runs in RowScope.
            Row(horizontalArrangement = Arrangement.End, content = actions)
        }
    }
}

/** Pantalla de marca mientras se decide la ruta inicial. */
@Composable
fun BrandSplash() {
    // The splash has no callbacks; it stays until the caller stops composing it.
    Box(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("JalriTix", style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimary)
            CircularProgressIndicator(Modifier.padding(top = 24.dp), color = MaterialTheme.colorScheme.onPrimary)
        }
    }
}
