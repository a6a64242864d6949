/*
 * Renders the login and sign-up form from one LoginUiState and forwards every edit and action to
 * LoginViewModel through handler objects remembered per view model. Three LaunchedEffects turn
 * one-shot flags in the state into side effects: leaving on success, opening the code screen, and
 * moving focus. Register mode adds name, surname, confirmation and the terms checkbox. The same
 * SubmitAction serves the button and, in login mode, the keyboard Done key. Inputs, the checkbox
 * and the text buttons are disabled while isLoading.
 */
package com.jalritix.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.core.Constants
import com.jalritix.app.ui.components.AppTextField
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.InfoBanner
import com.jalritix.app.ui.components.PrimaryButton

/**
 * Inicio de sesión y registro en una sola pantalla; [LoginViewModel.toggleMode] cambia de modo.
 * El registro pide nombre, apellido, confirmación y aceptar los Términos. Un registro sin sesión
 * (hay que confirmar el correo) lleva a [onNavigateToVerify].
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onForgotPassword: () -> Unit,
    onNavigateToVerify: (String) -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // The State holder is kept as well as its snapshot because the visibility buttons and the mode
    // label receive uiState itself, not state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    // rememberSaveable keeps each show-password toggle across rotation; the two toggles are
    // independent and both start hidden.
    val passwordVisible = rememberSaveable { mutableStateOf(false) }
    val confirmPasswordVisible = rememberSaveable { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // One FocusRequester is created once per LoginField entry; the field modifiers attach them,
    // and the focus effect below looks them up by the requested field.
    val focos = remember { LoginField.entries.associateWith { FocusRequester() } }
    // Keyed on viewModel, so the keyboard action and the primary button reuse the same submit
    // object across recompositions.
    val submit = remember(viewModel) { SubmitAction(viewModel) }

    // Restarts only when authenticated changes, so onLoginSuccess runs once per switch to true,
    // not on every recomposition.
    LaunchedEffect(state.authenticated) {
        if (state.authenticated) onLoginSuccess()
    }
    // After navigating, the view model is told the request was handled. When the email later
    // changes back to null, the effect restarts and the let block does nothing.
    LaunchedEffect(state.openOtpForEmail) {
        state.openOtpForEmail?.let {
            onNavigateToVerify(it)
            viewModel.onOtpNavigationHandled()
        }
    }
    // focusNonce changes on each request, so the same field can be focused again.
    LaunchedEffect(state.shouldFocusField, state.focusNonce) {
        // NONE means no pending request, so the effect does nothing for it.
        if (state.shouldFocusField != LoginField.NONE) {
            focos.getValue(state.shouldFocusField).requestFocus()
            viewModel.onFocusHandled()
        }
    }

    // Bar and keyboard padding sit before verticalScroll, so the scroll viewport shrinks above the
    // keyboard and lower fields can scroll into view. The padding after it belongs to the scrolled
    // content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            "JalriTix",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )
        // The subtitle, like the primary button text, switches with isRegister.
        Text(
            if (state.isRegister) "Crea tu cuenta" else "Inicia sesión para continuar",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(20.dp))

        // Error and info are independent, so both banners can show at once, with the error first.
        state.error?.let { ErrorBanner(it, modifier = Modifier.padding(bottom = 12.dp)) }
        state.info?.let { InfoBanner(it, modifier = Modifier.padding(bottom = 12.dp)) }

        // Name and surname exist only in register mode; in login mode email is the first field.
        if (state.isRegister) {
            // Each onValueChange handler is remembered per view model, so the text field receives
            // the same callback on every recomposition.
            AppTextField(
                value = state.nombre,
                onValueChange = remember(viewModel) { NameChangeHandler(viewModel) },
                label = "Nombre",
                modifier = Modifier.focusRequester(focos.getValue(LoginField.NOMBRE)),
                imeAction = ImeAction.Next,
                error = state.nombreError,
                enabled = !state.isLoading
            )
            AppTextField(
                value = state.apellido,
                onValueChange = remember(viewModel) { LastNameChangeHandler(viewModel) },
                label = "Apellido",
                modifier = Modifier.focusRequester(focos.getValue(LoginField.APELLIDO)),
                imeAction = ImeAction.Next,
                error = state.apellidoError,
                enabled = !state.isLoading
            )
        }
        AppTextField(
            value = state.email,
            onValueChange = remember(viewModel) { EmailChangeHandler(viewModel) },
            label = "Correo",
            modifier = Modifier.focusRequester(focos.getValue(LoginField.EMAIL)),
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Next,
            error = state.emailError,
            enabled = !state.isLoading
        )
        // In register mode the IME action is Next, so onDone never fires and the key moves on to
        // the confirmation field. In login mode Done clears focus and submits.
        AppTextField(
            value = state.password,
            onValueChange = remember(viewModel) { PasswordChangeHandler(viewModel) },
            label = "Contraseña",
            modifier = Modifier.focusRequester(focos.getValue(LoginField.PASSWORD)),
            keyboardType = KeyboardType.Password,
            imeAction = if (state.isRegister) ImeAction.Next else ImeAction.Done,
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus(); submit() }),
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            error = state.passwordError,
            enabled = !state.isLoading,
            trailingIcon = { PasswordVisibilityButton(passwordVisible, uiState)() }
        )
        if (state.isRegister) {
            // Done here only hides the keyboard by clearing focus; registering still needs a tap
            // on the button.
            AppTextField(
                value = state.confirmPassword,
                onValueChange = remember(viewModel) { ConfirmPasswordChangeHandler(viewModel) },
                label = "Confirmar contraseña",
                modifier = Modifier.focusRequester(focos.getValue(LoginField.CONFIRM_PASSWORD)),
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                visualTransformation = if (confirmPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                error = state.confirmPasswordError,
                enabled = !state.isLoading,
                trailingIcon = { ConfirmPasswordVisibilityButton(confirmPasswordVisible, uiState)() }
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the checkbox toggles acceptance; tapping the text next to it opens a link
                // instead.
                Checkbox(
                    checked = state.aceptaTerminos,
                    onCheckedChange = remember(viewModel) { TermsAcceptedHandler(viewModel) },
                    enabled = !state.isLoading
                )
                val estilo = TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary, textDecoration = TextDecoration.Underline))
                Text(buildAnnotatedString {
                    append("Acepto los ")
                    // LinkAnnotation.Url opens its URL through the platform handler when tapped,
                    // using the shared underline style.
                    withLink(LinkAnnotation.Url(Constants.TERMINOS_URL, estilo)) { append("Términos y Condiciones") }
                    append(" y la ")
                    withLink(LinkAnnotation.Url(Constants.PRIVACIDAD_URL, estilo)) { append("Política de Privacidad") }
                }, style = MaterialTheme.typography.bodySmall)
            }
            // The checkbox has no error slot, so the terms error is a separate line under the row.
            state.terminosError?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }

        Spacer(Modifier.height(16.dp))
        // Runs the same submit object as the keyboard Done key in login mode.
        PrimaryButton(
            text = if (state.isRegister) "Crear cuenta" else "Iniciar sesión",
            onClick = submit,
            isLoading = state.isLoading
        )
        // Password recovery is offered only in login mode.
        if (!state.isRegister) {
            TextButton(
                onClick = onForgotPassword,
                enabled = !state.isLoading,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) { Text("¿Olvidaste tu contraseña?") }
        }
        // Remembered per State holder, so one label object is kept while this screen's uiState
        // stays the same.
        val modeToggleLabel = remember(uiState) { ModeToggleLabel(uiState) }
        TextButton(
            onClick = remember(viewModel) { ToggleModeAction(viewModel) },
            enabled = !state.isLoading,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        ) { with(modeToggleLabel) { invoke() } }
    }
}
