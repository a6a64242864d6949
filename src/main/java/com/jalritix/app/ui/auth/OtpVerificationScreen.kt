/*
 * Shows the code verification step of sign-in and drives a Hilt-provided view model. The view
 * model's UI state is collected, and every new value redraws the screen, which keeps no state of
 * its own. Typing goes to onCodeChange. Both the keyboard Done action and the Verificar button
 * call submit. When the state reports authentication, the caller's onAuthenticated callback runs.
 */
package com.jalritix.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.ui.components.AppTextField
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.InfoBanner
import com.jalritix.app.ui.components.PrimaryButton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OtpVerificationScreen(
    onAuthenticated: () -> Unit,
    onBack: () -> Unit,
    viewModel: OtpVerificationViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so updates emitted while the screen
    // is hidden are seen only as the latest value on return.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val focusManager = LocalFocusManager.current

    // Keyed on the flag, so the effect runs on first composition and then only when the flag
    // changes. The inner check stops a false value from triggering navigation.
    LaunchedEffect(state.authenticated) {
        if (state.authenticated) onAuthenticated()
    }

    // The back button only forwards to onBack and does not touch the view model's state.
    Scaffold(topBar = {
        TopAppBar(title = {}, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver") }
        })
    }) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(innerPadding)
                .imePadding()
                .padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Ingresa el código",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                "Enviamos un código de 8 dígitos a ${state.email}.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp)
            )

            Spacer(Modifier.height(24.dp))

            // Error and info are independent fields, so both banners can show at once, error
            // first.
            state.error?.let { ErrorBanner(it, modifier = Modifier.padding(bottom = 12.dp)) }
            state.info?.let { InfoBanner(it, modifier = Modifier.padding(bottom = 12.dp)) }

            // The field is disabled while a request is in flight, so the code cannot change under
            // a pending submit. NumberPassword asks the keyboard for a digit pad.
            AppTextField(
                value = state.code,
                onValueChange = viewModel::onCodeChange,
                label = "Código de verificación",
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus(); viewModel.submit() }),
                error = state.codeError,
                enabled = !state.isLoading
            )

            Spacer(Modifier.height(20.dp))
            // Same submit call as the keyboard Done action, but without clearing focus first.
            PrimaryButton(text = "Verificar", onClick = viewModel::submit, isLoading = state.isLoading)

            // Enablement comes only from canResend, separately from the countdown that drives the
            // label below.
            TextButton(
                onClick = viewModel::reenviarCodigo,
                enabled = state.canResend,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp)
            ) {
                // With resendSeconds at 30 the label reads "Reenviar código en 30s". At zero or
                // below it falls back to the plain label.
                Text(
                    text = if (state.resendSeconds > 0) "Reenviar código en ${state.resendSeconds}s"
                    else "Reenviar código"
                )
            }
        }
    }
}
