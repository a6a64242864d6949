/*
 * Renders the password-recovery flow from the view model's `uiState` and sends every user action
 * back to the view model. State flows one way: edits and button presses call view model handlers,
 * and the screen redraws from the resulting state. `state.step` picks which of the two forms is
 * shown. Password visibility is the only state kept here rather than in the view model. Leaving
 * the screen happens through callbacks: `onBack` from the top bar, and `onPasswordReset` once the
 * state reports a completed reset.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.ui.components.AppTextField
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.InfoBanner
import com.jalritix.app.ui.components.PrimaryButton

/**
 * Pantalla de recuperación de contraseña con un flujo de dos pasos:
 *  1) Ingreso del correo y envío del código de verificación.
 *  2) Ingreso del código + nueva contraseña + confirmación.
 *
 * El éxito se notifica por callback y el feedback al usuario usa
 * [ErrorBanner]/[InfoBanner].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgotPasswordScreen(
    onPasswordReset: () -> Unit,
    onBack: () -> Unit,
    viewModel: ForgotPasswordViewModel = hiltViewModel()
) {
    // Collects only while the lifecycle is at least STARTED, so no updates arrive while the screen
    // is in the background; each new emission recomposes the whole screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Stored with rememberSaveable so the toggle survives configuration changes. Each password
    // field has its own flag, so revealing one leaves the other masked.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    var confirmPasswordVisible by rememberSaveable { mutableStateOf(false) }
    val focus = LocalFocusManager.current
    // Remembered so the same requester is reused across recompositions. It is attached to the
    // confirmation field, which lets the new-password field move focus there on Next.
    val confirmFocus = remember { FocusRequester() }

    // Keyed on `passwordReset`, so the effect restarts only when that flag changes, not on every
    // recomposition. If the flag stays true, the callback is not repeated, but it would run again
    // if the screen left and re-entered composition while the flag was still true.
    LaunchedEffect(state.passwordReset) {
        if (state.passwordReset) onPasswordReset()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Recuperar contraseña") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Volver a iniciar sesión"
                        )
                    }
                }
            )
        }
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(inner)
                .imePadding()
                .padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // An error and an info message can both be present; when they are, the error banner is
            // drawn above the info banner.
            state.error?.let {
                ErrorBanner(mensaje = it, modifier = Modifier.padding(bottom = 12.dp))
            }
            state.info?.let {
                InfoBanner(mensaje = it, modifier = Modifier.padding(bottom = 12.dp))
            }

            // Only EMAIL shows the first form; every other step value falls through to the reset
            // form below.
            if (state.step == ForgotStep.EMAIL) {
                Text(
                    "Recupera tu contraseña",
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    "Ingresa tu correo y te enviaremos un código para restablecerla.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp)
                )
                Spacer(Modifier.height(24.dp))

                // Disabled while a request is running, so the address cannot change mid-send. The
                // keyboard Done action clears focus, which hides the keyboard, and then triggers
                // the same `enviarCodigo` call as the button.
                AppTextField(
                    value = state.email,
                    onValueChange = viewModel::onEmailChange,
                    label = "Correo",
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                    keyboardActions = KeyboardActions(onDone = { focus.clearFocus(); viewModel.enviarCodigo() }),
                    error = state.emailError,
                    enabled = !state.isLoading
                )

                Spacer(Modifier.height(20.dp))
                PrimaryButton(
                    text = "Enviar código",
                    onClick = viewModel::enviarCodigo,
                    isLoading = state.isLoading
                )
            } else {
                Text(
                    "Crea una nueva contraseña",
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.primary
                )
                // Reuses `state.email` from the first step, so the address the user typed is
                // echoed back here.
                Text(
                    "Ingresa el código que enviamos a ${state.email} y tu nueva contraseña.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp)
                )
                Spacer(Modifier.height(24.dp))

                // NumberPassword brings up a numeric keypad. No masking transformation is passed,
                // so the digits stay visible.
                AppTextField(
                    value = state.code,
                    onValueChange = viewModel::onCodeChange,
                    label = "Código de verificación",
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Next,
                    error = state.codeError,
                    enabled = !state.isLoading,
                    modifier = Modifier.padding(bottom = 4.dp)
                )

                AppTextField(
                    value = state.password,
                    onValueChange = viewModel::onPasswordChange,
                    label = "Nueva contraseña",
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next,
                    keyboardActions = KeyboardActions(onNext = { confirmFocus.requestFocus() }),
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    error = state.passwordError,
                    enabled = !state.isLoading,
                    trailingIcon = {
                        IconButton(
                            onClick = { passwordVisible = !passwordVisible },
                            enabled = !state.isLoading
                        ) {
                            // The icon shows the action a tap will perform. For example, while the
                            // password is visible it shows VisibilityOff and reads "Ocultar
                            // contraseña".
                            Icon(
                                imageVector = if (passwordVisible) Icons.Filled.VisibilityOff
                                else Icons.Filled.Visibility,
                                contentDescription = if (passwordVisible) "Ocultar contraseña"
                                else "Mostrar contraseña"
                            )
                        }
                    },
                    modifier = Modifier.padding(bottom = 4.dp)
                )

                AppTextField(
                    value = state.confirmPassword,
                    onValueChange = viewModel::onConfirmPasswordChange,
                    label = "Confirmar contraseña",
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                    keyboardActions = KeyboardActions(onDone = { focus.clearFocus(); viewModel.restablecer() }),
                    visualTransformation = if (confirmPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    error = state.confirmPasswordError,
                    enabled = !state.isLoading,
                    trailingIcon = {
                        IconButton(
                            onClick = { confirmPasswordVisible = !confirmPasswordVisible },
                            enabled = !state.isLoading
                        ) {
                            Icon(
                                imageVector = if (confirmPasswordVisible) Icons.Filled.VisibilityOff
                                else Icons.Filled.Visibility,
                                contentDescription = if (confirmPasswordVisible) "Ocultar contraseña"
                                else "Mostrar contraseña"
                            )
                        }
                    },
                    modifier = Modifier.focusRequester(confirmFocus)
                )

                Spacer(Modifier.height(20.dp))
                PrimaryButton(
                    text = "Restablecer contraseña",
                    onClick = viewModel::restablecer,
                    isLoading = state.isLoading
                )

                // Enablement comes only from `canResend`, while the label below reads
                // `resendSeconds`. Each of the two values is taken from state as it stands, and
                // neither is derived from the other here.
                TextButton(
                    onClick = viewModel::reenviarCodigo,
                    enabled = state.canResend,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 8.dp)
                ) {
                    // Shows the countdown only while the value is positive. For example, 30
                    // renders "Reenviar código en 30s", while 0 or any negative value renders the
                    // plain "Reenviar código".
                    Text(
                        if (state.resendSeconds > 0) "Reenviar código en ${state.resendSeconds}s"
                        else "Reenviar código"
                    )
                }
            }
        }
    }
}
