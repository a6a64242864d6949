/*
 * Draws an icon button that shows or hides the main password text by flipping a visibility flag
 * held by the caller. It is disabled while the login state reports loading.
 */
package com.jalritix.app.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class PasswordVisibilityButton(
    private val passwordVisible: MutableState<Boolean>,
    private val state: State<LoginUiState>
) {
    @Composable
    operator fun invoke() {
        // Because the flag is a MutableState, flipping it recomposes the password field that reads
        // it.
        IconButton(
            onClick = { passwordVisible.value = !passwordVisible.value },
            enabled = !state.value.isLoading
        ) {
            // The icon and label describe the next action: crossed-out eye with "Ocultar
            // contraseña" (hide) while visible, open eye with "Mostrar contraseña" (show)
            // otherwise.
            Icon(
                imageVector = if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                contentDescription = if (passwordVisible.value) {
                    "Ocultar contraseña"
                } else {
                    "Mostrar contraseña"
                }
            )
        }
    }
}
