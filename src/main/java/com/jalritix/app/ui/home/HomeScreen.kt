package com.jalritix.app.ui.home

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.core.Constants
import com.jalritix.app.core.notificaciones.tienePermisoNotificaciones
import com.jalritix.app.domain.model.SaldoCreditos
import com.jalritix.app.ui.components.BrandHeader
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.InfoBanner
import com.jalritix.app.ui.components.PrimaryButton
import com.jalritix.app.ui.components.StatCard
import com.jalritix.app.ui.components.aMonedaBs
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/** Formato dd/MM/yyyy de la fecha de cierre de quincena. */
private val FORMATO_CIERRE = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/**
 * Home. Muestra un resumen de la empresa, el estado de verificación del responsable legal, los KPI
 * de la quincena, los créditos, el recordatorio del cierre de quincena y las acciones del agente de
 * retención. La acción "Nueva retención" queda habilitada solo si el responsable legal está
 * verificado. El registro del responsable es editable (admin).
 */
@Composable
fun HomeScreen(
    onNuevaRetencion: () -> Unit,
    onHistorial: () -> Unit,
    onHistorialPendientes: () -> Unit,
    onVerCreditos: () -> Unit,
    onCambiarEmpresa: () -> Unit,
    onBack: () -> Unit,
    onRegistrarResponsable: (String) -> Unit,
    onMiembros: (String) -> Unit,
    onLogout: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // This collects only while the lifecycle is at least STARTED, so state updates pause in the
    // background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This uses remember, not rememberSaveable, so an open confirmation dialog is dropped on
    // configuration change.
    var confirmarSalida by remember { mutableStateOf(false) }

    // Permiso POST_NOTIFICATIONS (Android 13+): el toggle lo pide al activarlo; si se rechaza, no activa.
    val permisoNotif = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { concedido ->
        if (concedido) {
            // The reminder is enabled only here, after the user grants POST_NOTIFICATIONS. A
            // denial shows a snackbar instead.
            viewModel.onRecordatorioChange(true)
        } else {
            scope.launch {
                snackbar.showSnackbar("Sin el permiso de notificaciones no se puede avisar el cierre de quincena.")
            }
        }
    }

    // BackHandler deshabilitado: el botón atrás conserva su comportamiento por defecto.
    BackHandler(enabled = false, onBack = onBack)
    // Tras cerrar sesión, avisa a la navegación.
    LaunchedEffect(state.loggedOut) { if (state.loggedOut) onLogout() }

    // Al volver a Home (resume) refresca los datos y arranca el sondeo; lo detiene al pausar o salir.
    LifecycleResumeEffect(Unit) {
        // This runs on every resume, not only on first composition, so returning from another
        // screen reloads the summary, credits and responsible-person status.
        viewModel.refrescar()
        viewModel.iniciarSondeo()
        // Polling is stopped on pause as well as on dispose, so it never keeps running while Home
        // is in the background.
        onPauseOrDispose { viewModel.detenerSondeo() }
    }

    // Muestra los avisos del VM.
    LaunchedEffect(state.aviso) {
        // showSnackbar suspends until the snackbar is dismissed, so avisoMostrado runs only after
        // the message has been seen. If aviso changes while one is showing, the effect restarts
        // and avisoMostrado is not called for the earlier message.
        state.aviso?.let { snackbar.showSnackbar(it); viewModel.avisoMostrado() }
    }

    // Confirming closes the dialog before logout starts, so it is not shown again while loggedOut
    // propagates.
    if (confirmarSalida) {
        AlertDialog(
            onDismissRequest = { confirmarSalida = false },
            confirmButton = {
                TextButton(onClick = { confirmarSalida = false; viewModel.logout() }) { Text("Salir") }
            },
            dismissButton = {
                TextButton(onClick = { confirmarSalida = false }) { Text("Cancelar") }
            },
            title = { Text("Cerrar sesión") },
            text = { Text("¿Seguro que quieres cerrar sesión?") },
        )
    }

    Scaffold(
        topBar = {
            BrandHeader(
                title = state.empresaNombre.ifBlank { "Sin empresa" },
                subtitle = buildString {
                    // The RIF prefix and its separator are added only when a RIF is present.
                    // Otherwise the subtitle is just "Agente de retención IVA".
                    if (state.empresaRif.isNotBlank()) append("RIF ${state.empresaRif} · ")
                    append("Agente de retención IVA")
                },
                greeting = "Hola 👋",
                actions = {
                    IconButton({ confirmarSalida = true }) {
                        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Cerrar sesión")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // KPI con altura uniforme. Pendientes abre el historial de pendientes y Créditos, la recarga.
            Row(
                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // "—" is shown while the summary has not loaded yet (resumen is null).
                StatCard("IVA retenido", state.resumen?.let { it.totalEmitido.aMonedaBs() } ?: "—",
                    modifier = Modifier.weight(1f).fillMaxHeight(), subtitle = "Quincena en curso")
                StatCard("Pendientes", state.resumen?.let { "${it.pendientes}" } ?: "—",
                    modifier = Modifier.weight(1f).fillMaxHeight(), subtitle = "Por emitir", onClick = onHistorialPendientes)
            }
            Row(
                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The rate is rounded to a whole number followed by a percent sign, so 75.0
                // becomes "75%". String.format uses the device's default locale.
                StatCard("Retención IVA", "%.0f%%".format(state.porcentajeRetencion),
                    modifier = Modifier.weight(1f).fillMaxHeight(), subtitle = "SNAT/2025/000054")
                StatCard("Créditos", state.saldoCreditos?.let { "${it.saldo}" } ?: "—",
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    subtitle = if (state.saldoCreditos?.trial == true) "de prueba" else "disponibles",
                    onClick = onVerCreditos)
            }
            // Cierre de quincena (informativo). Solo se muestra si hay fecha de cierre.
            state.cierreQuincena?.let { cierre ->
                StatCard("Cierre de quincena", cierre.format(FORMATO_CIERRE),
                    modifier = Modifier.fillMaxWidth(),
                    subtitle = "Recuerda emitir y exportar el TXT antes de declarar")
            }
            // Toggle del recordatorio de cierre de quincena.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Recordarme el cierre de quincena", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                Switch(
                    checked = state.recordatorioActivo,
                    onCheckedChange = { activar ->
                        if (!activar) {
                            // Turning the reminder off never needs the permission.
                            viewModel.onRecordatorioChange(false)
                        } else if (tienePermisoNotificaciones(context)) {
                            // If the permission is already held, the reminder is enabled directly
                            // with no system dialog.
                            viewModel.onRecordatorioChange(true)
                        } else {
                            // The switch stays off until the permission callback reports a grant.
                            // Only then does onRecordatorioChange(true) run.
                            permisoNotif.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                        }
                    },
                )
            }
            // Banner de créditos según el saldo.
            state.saldoCreditos?.let { c -> BannerCreditos(c) }

            // Banners del responsable.
            when {
                // Only the first matching branch is shown, in this order: no responsible person,
                // then rejected, then pending. A rejected responsible person never also gets the
                // pending banner.
                !state.tieneResponsable -> InfoBanner(
                    if (state.esAdmin) "Registra al responsable legal de esta empresa para poder emitir retenciones."
                    else "Un administrador debe registrar al responsable legal de esta empresa para poder emitir retenciones.",
                )
                // Verificación rechazada: muestra el motivo si lo hay.
                state.responsableRechazado -> ErrorBanner(buildString {
                    append("La verificación del responsable fue rechazada.")
                    // A blank or null reason is skipped. The trailing newline puts the retry
                    // instruction on its own line only when a reason is shown.
                    state.motivoRechazo?.takeIf { it.isNotBlank() }?.let { append(" Motivo: $it\n") }
                    append("Edita los datos del responsable y vuelve a subir el documento para reintentar.")
                })
                !state.responsableVerificado -> InfoBanner(
                    if (state.esAdmin) "El responsable está pendiente de verificación por un administrador. Podrás emitir retenciones cuando sea verificado."
                    else "El responsable aún no está verificado. Podrás emitir retenciones cuando lo esté.",
                )
            }
            // Resultado de la lectura automática (OCR) del documento, solo con responsable registrado.
            if (state.tieneResponsable) {
                // Only these two status strings produce a banner. Null or any other value shows
                // nothing.
                when (state.ocrEstado) {
                    "no_coincide" -> ErrorBanner(
                        "El documento del responsable no coincide con la lectura automática (OCR): el nombre o el número de la foto no corresponden a los declarados. Revisa la foto, el nombre y el número.",
                    )
                    "no_disponible" -> InfoBanner("No se pudo leer el documento automáticamente. Un administrador revisará la foto.")
                    else -> Unit // Sin aviso.
                }
            }
            // This is false when saldoCreditos is still null, so with an unknown balance the
            // button goes to onNuevaRetencion instead of the credits screen.
            val sinCreditos = state.saldoCreditos?.sinCreditos == true
            // Nueva retención: requiere responsable verificado; sin créditos lleva a la recarga.
            PrimaryButton("Nueva retención", { if (sinCreditos) onVerCreditos() else onNuevaRetencion() },
                enabled = state.responsableVerificado && !state.isLoading)
            OutlinedButton(onClick = onHistorial, modifier = Modifier.fillMaxWidth()) {
                Text("Ver historial")
            }
            // Registrar o editar responsable: solo admin y mientras no esté verificado.
            if (!state.responsableVerificado && state.esAdmin) {
                val labelResp = if (state.tieneResponsable) "Ver/editar responsable" else "Registrar responsable"
                // The callback receives empresaId, so the button is disabled while that id is
                // blank.
                PrimaryButton(labelResp, { onRegistrarResponsable(state.empresaId) },
                    enabled = state.empresaId.isNotBlank() && !state.isLoading)
            }
            TextButton(onClick = onVerCreditos) { Text("Ver créditos y recargar") }
            // Miembros de la empresa: solo admin.
            if (state.esAdmin && state.empresaId.isNotBlank()) {
                // This needs a non-blank empresaId for the same reason as the responsible-person
                // button.
                TextButton(onClick = { onMiembros(state.empresaId) }) { Text("Miembros de la empresa y roles") }
            }
            TextButton(onClick = onCambiarEmpresa) { Text("Cambiar de empresa") }

            // Enlaces legales.
            val linkStyle = TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary, textDecoration = TextDecoration.Underline))
            val legal = buildAnnotatedString {
                // LinkAnnotation.Url opens the address through the platform URI handler when
                // tapped. No click handler is needed here.
                withLink(LinkAnnotation.Url(Constants.TERMINOS_URL, linkStyle)) { append("Términos y Condiciones") }
                append("  ·  ")
                withLink(LinkAnnotation.Url(Constants.PRIVACIDAD_URL, linkStyle)) { append("Política de Privacidad") }
            }
            Text(text = legal, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall)
        }
    }

    // The tutorial is composed after the Scaffold, so it is drawn on top of the whole screen.
    if (state.mostrarTutorial) TutorialBienvenida(onFinish = viewModel::tutorialFinalizado)
}

/** Umbral de "créditos bajos": con este saldo o menos el banner sugiere recargar. */
private const val SALDO_BAJO = 3

/**
 * Banner global de créditos de emisión. Muestra el caso más grave según el saldo:
 *  - sin créditos → error ("te quedaste sin créditos"),
 *  - [SALDO_BAJO] o menos → banner de info ("te quedan N créditos, recarga"),
 *  - plan de prueba con saldo OK → banner de info con los créditos de prueba.
 * Con saldo holgado y fuera del plan de prueba no muestra nada.
 */
@Composable
private fun BannerCreditos(creditos: SaldoCreditos) {
    when {
        creditos.sinCreditos -> ErrorBanner(
            mensaje = "Te quedaste sin créditos. Recarga un paquete para seguir emitiendo retenciones. Tu historial y tus PDF siguen disponibles.",
        )
        // sinCreditos is checked first, so this case covers only the remaining balances up to
        // SALDO_BAJO. For example, a balance of 2 shows "Te quedan 2 créditos".
        creditos.saldo <= SALDO_BAJO -> InfoBanner(
            mensaje = "Te quedan ${creditos.saldo} créditos — recarga para no quedarte sin comprobantes en la quincena.",
        )
        // This is reached only with a balance above SALDO_BAJO. A trial account with 3 or fewer
        // credits gets the low-balance message instead.
        creditos.trial -> InfoBanner(
            mensaje = "Prueba gratis: te quedan ${creditos.saldo} créditos (1 crédito = 1 comprobante).",
        )
    }
}
