/*
 * Supplies the label for the sign-in/registration switch, reading the current mode from the shared
 * login state.
 */
package com.jalritix.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ModeToggleLabel(
    private val state: State<LoginUiState>
) {
    @Composable
    operator fun RowScope.invoke() {
        // In register mode it offers to sign in instead; otherwise it offers to register.
        Text(if (state.value.isRegister) "Ya tengo cuenta. Iniciar sesión" else "No tengo cuenta. Registrarme")
    }
}
