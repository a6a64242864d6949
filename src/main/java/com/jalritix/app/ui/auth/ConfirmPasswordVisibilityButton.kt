/*
 * Draws an icon button that shows or hides the confirm-password text by flipping a visibility flag
 * owned by the caller. The button is inert while the shared login state reports loading.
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

internal class ConfirmPasswordVisibilityButton(
    private val confirmPasswordVisible: MutableState<Boolean>,
    private val state: State<LoginUiState>
) {
    @Composable
    operator fun invoke() {
        // The flag is a MutableState, so flipping it here recomposes whichever field reads the
        // same flag.
        IconButton(
            onClick = { confirmPasswordVisible.value = !confirmPasswordVisible.value },
            enabled = !state.value.isLoading
        ) {
            // The icon and spoken label name the action a tap will take: while the text is visible
            // they show the crossed-out eye and "Ocultar contraseña" (hide); otherwise the open
            // eye and "Mostrar contraseña" (show).
            Icon(
                imageVector = if (confirmPasswordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                contentDescription = if (confirmPasswordVisible.value) {
                    "Ocultar contraseña"
                } else {
                    "Mostrar contraseña"
                }
            )
        }
    }
}
