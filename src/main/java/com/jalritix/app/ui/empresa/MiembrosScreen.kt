/*
 * Renders the member-management screen for the active company from one MiembrosUiState that
 * MiembrosScreen collects from MiembrosViewModel. Every user action goes back to that view model
 * as a method call, except copying to the clipboard and opening the share sheet. The state decides
 * what is drawn: a spinner, an error with a retry button, or a list of members, pending
 * invitations and activity. The invite sheet and the remove-member dialog appear on top when their
 * state fields are set. The flags procesando, quitando and invitando disable buttons and block
 * dismissal while work is in progress.
 */
package com.jalritix.app.ui.empresa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.domain.model.ActividadMiembro
import com.jalritix.app.domain.model.Invitacion
import com.jalritix.app.domain.model.Miembro
import com.jalritix.app.domain.model.RolMiembro
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.AppTextField
import com.jalritix.app.ui.components.PrimaryButton
import com.jalritix.app.ui.components.compartirTexto
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Formato de la fecha de vencimiento de una invitación. */
private val FORMATO_EXPIRA: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/** Formato del instante de un evento del historial. */
private val FORMATO_ACTIVIDAD: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

/**
 * Gestión de miembros y roles de la empresa activa.
 *
 * - **Miembros**: cada uno con su rol; la propia fila muestra la chapita **Tú** en vez del menú.
 * - **Invitar**: se genera un **código** que se comparte por fuera de la app, con el rol elegido y,
 *   opcionalmente, acotado a un correo.
 * - **Invitaciones pendientes**: se listan y se pueden **revocar**.
 * - **Actividad reciente**: el historial de administración de miembros.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MiembrosScreen(
    onBack: () -> Unit,
    model: MiembrosViewModel = hiltViewModel(),
) {
    // Collects state only while the screen's lifecycle is at least STARTED, so updates pause in
    // the background and resume with the latest value.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host, and any snackbar it is showing, survives recompositions.
    val snackbarState = remember { SnackbarHostState() }

    // Keyed on the message text. A new aviso restarts the effect and cancels a snackbar still on
    // screen. The same text repeated without first becoming null does not run the effect again.
    LaunchedEffect(uiState.aviso) {
        uiState.aviso?.let {
            snackbarState.showSnackbar(it)
            // Runs only after showSnackbar returns, which happens when the snackbar is dismissed
            // or times out. If a new aviso cancels the effect first, this call is skipped for the
            // old message.
            model.avisoMostrado()
        }
    }

    // The Invitar button is part of the Scaffold, so it stays visible in every branch below,
    // including loading and error.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Equipo y roles") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarState) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("Invitar") },
                icon = { Icon(Icons.Filled.PersonAdd, null) },
                onClick = model::abrirInvitar,
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // The branches are checked in order: loading takes priority over an error, and the
            // list is drawn only when neither applies.
            when {
                uiState.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                uiState.error != null -> Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The !! relies on the branch condition, which has just found error non-null.
                    // Reintentar calls cargar on the view model.
                    ErrorBanner(uiState.error!!, modifier = Modifier.padding(bottom = 16.dp))
                    PrimaryButton(text = "Reintentar", onClick = model::cargar)
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The 88 dp bottom content padding set above lets the last row scroll clear of
                    // the floating Invitar button.
                    item {
                        Text(
                            "Equipo",
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    // Keyed by usuarioId so each row keeps its own state, such as an open menu,
                    // when the list changes. Compose requires keys to be distinct across every
                    // item of this LazyColumn and throws on a repeat. Member actions are turned
                    // off while either procesando or quitando is set.
                    items(uiState.miembros, key = { it.usuarioId }) { miembro ->
                        MiembroCard(
                            miembro = miembro,
                            esYo = miembro.usuarioId == uiState.miUsuarioId,
                            accionesHabilitadas = !uiState.procesando && !uiState.quitando,
                            onCambiarRol = { rol -> model.cambiarRol(miembro, rol) },
                            onQuitar = { model.abrirQuitar(miembro) },
                        )
                    }
                    // Each optional section, header included, is left out entirely when its list
                    // is empty.
                    if (uiState.invitacionesPendientes.isNotEmpty()) {
                        item {
                            Text(
                                "Invitaciones pendientes",
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                        // Revoking is disabled only by procesando, not by quitando, unlike the
                        // member menus.
                        items(uiState.invitacionesPendientes, key = { it.id }) { inv ->
                            InvitacionCard(inv, accionesHabilitadas = !uiState.procesando, onRevocar = { model.revocarInvitacion(inv) })
                        }
                    }
                    if (uiState.actividad.isNotEmpty()) {
                        item {
                            Text(
                                "Actividad reciente",
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                        // Events are shown in the order the list holds them; nothing here sorts
                        // them.
                        items(uiState.actividad, key = { it.id }) { evento ->
                            ActividadRow(evento)
                        }
                    }
                }
            }
        }
    }

    // The sheet and the dialog sit outside the Scaffold, so they appear over whichever branch is
    // showing, including the spinner.
    if (uiState.mostrarInvitar) {
        InvitarSheet(uiState = uiState, viewModel = model)
    }

    // The dialog is composed exactly while miembroAQuitar is non-null, and it is given that member
    // to name.
    uiState.miembroAQuitar?.let { miembroAQuitar ->
        QuitarMiembroDialog(miembro = miembroAQuitar, uiState = uiState, viewModel = model)
    }
}

/**
 * Card for one member. It shows the name with a Tú tag when esYo is true, then the optional email
 * and the role label. The action menu appears only on other members' rows.
 */
@Composable
private fun MiembroCard(
    miembro: Miembro,
    esYo: Boolean,
    accionesHabilitadas: Boolean,
    onCambiarRol: (RolMiembro) -> Unit,
    onQuitar: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 makes the text column take all the width the menu button leaves, which
            // pushes the button to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        miembro.nombreMostrable,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(end = 8.dp),
                    )
                    if (esYo) {
                        Etiqueta("Tú", MaterialTheme.colorScheme.primaryContainer)
                    }
                }
                // A null email drops the line instead of leaving an empty gap.
                miembro.email?.let {
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Text(
                    miembro.rol.etiqueta,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // La propia fila no tiene menú de acciones.
            if (!esYo) {
                MiembroMenu(
                    miembro = miembro,
                    accionesHabilitadas = accionesHabilitadas,
                    onCambiarRol = onCambiarRol,
                    onQuitar = onQuitar,
                )
            }
        }
    }
}

/** Menú ⋮ con acciones de admin sobre un miembro: cambiar rol y quitarlo. */
@Composable
private fun MiembroMenu(
    miembro: Miembro,
    accionesHabilitadas: Boolean,
    onCambiarRol: (RolMiembro) -> Unit,
    onQuitar: () -> Unit,
) {
    // The open state belongs to this row and resets if the row leaves composition, for example
    // when it is scrolled off and disposed.
    var abierto by remember { mutableStateOf(false) }
    // Alterna entre administrador y operador.
    val nuevoRol = if (miembro.rol == RolMiembro.ADMIN) RolMiembro.OPERADOR else RolMiembro.ADMIN
    // nuevoRol maps ADMIN to OPERADOR and every other role to ADMIN. An OPERADOR row therefore
    // offers "Cambiar a" followed by the lowercased ADMIN label.
    Box {
        IconButton(onClick = { abierto = true }, enabled = accionesHabilitadas) {
            Icon(Icons.Filled.MoreVert, contentDescription = "Acciones del miembro")
        }
        DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
            // Each item closes the menu before calling its callback, so the menu is already gone
            // when the callback runs.
            DropdownMenuItem(
                text = { Text("Cambiar a ${nuevoRol.etiqueta.lowercase()}") },
                leadingIcon = { Icon(Icons.Filled.SwapHoriz, null) },
                onClick = { abierto = false; onCambiarRol(nuevoRol) },
            )
            // MiembrosScreen wires onQuitar to abrirQuitar. The removal itself goes through the
            // confirm button of QuitarMiembroDialog.
            DropdownMenuItem(
                text = { Text("Quitar de la empresa", color = MaterialTheme.colorScheme.error) },
                leadingIcon = { Icon(Icons.Filled.PersonRemove, null, tint = MaterialTheme.colorScheme.error) },
                onClick = { abierto = false; onQuitar() },
            )
        }
    }
}

/**
 * Card for a pending invitation. It shows the target email, or "Cualquier correo" when the
 * invitation is not tied to one, then the role and optional expiry, with a Revocar button.
 */
@Composable
private fun InvitacionCard(invitacion: Invitacion, accionesHabilitadas: Boolean, onRevocar: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    invitacion.emailEsperado ?: "Cualquier correo",
                    style = MaterialTheme.typography.titleSmall,
                )
                // Builds the subtitle: always the role label, plus a " · vence el" suffix only
                // when expiraEn is set.
                val cuando = buildString {
                    append(invitacion.rol.etiqueta)
                    // The instant is turned into a date in the device's default zone, so the day
                    // shown near midnight depends on the device. For example, an instant just
                    // after midnight UTC shows the previous day in a zone behind UTC. The
                    // date-only pattern can format a LocalDate because it asks for no time fields.
                    invitacion.expiraEn?.let { append(" · vence el ${FORMATO_EXPIRA.format(it.atZone(ZoneId.systemDefault()).toLocalDate())}") }
                }
                Text(cuando, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Revocar calls the callback directly, with no confirmation step.
            TextButton(onClick = onRevocar, enabled = accionesHabilitadas) { Text("Revocar") }
        }
    }
}

/**
 * Hoja para invitar a un miembro. Dos estados en la misma hoja:
 *
 * 1. **Formulario**: el rol y, opcionalmente, el correo del invitado.
 * 2. **Código generado**: se muestra el código para compartir por fuera de la app, con acciones
 *    para copiarlo o compartirlo ([compartirTexto]).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun InvitarSheet(uiState: MiembrosUiState, viewModel: MiembrosViewModel) {
    // The context and clipboard are read here because composition locals can only be read during
    // composition, not inside an onClick lambda.
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // While invitando is set, dismiss requests such as tapping outside the sheet do nothing, so
    // generation cannot be abandoned from here.
    ModalBottomSheet(onDismissRequest = { if (!uiState.invitando) viewModel.cerrarInvitar() }) {
        Column(
            modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 32.dp),
        ) {
            // codigoGenerado decides the sheet's state: null shows the form and non-null shows the
            // code. The local val lets the else branch use the code as non-null.
            val codigo = uiState.codigoGenerado
            if (codigo == null) {
                Text("Invitar a la empresa", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(bottom = 12.dp))
                // Generation errors appear only in the form state.
                uiState.invitarError?.let { ErrorBanner(it, modifier = Modifier.padding(bottom = 12.dp)) }

                Text("Rol del invitado", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(bottom = 8.dp))
                // index and count give the two buttons the outer corners of one joined control.
                // Adding a role means raising count and shifting the indices.
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                    SegmentedButton(
                        selected = uiState.invitarRol == RolMiembro.OPERADOR,
                        onClick = { viewModel.onInvitarRolChange(RolMiembro.OPERADOR) },
                        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                    ) { Text(RolMiembro.OPERADOR.etiqueta) }
                    SegmentedButton(
                        selected = uiState.invitarRol == RolMiembro.ADMIN,
                        onClick = { viewModel.onInvitarRolChange(RolMiembro.ADMIN) },
                        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                    ) { Text(RolMiembro.ADMIN.etiqueta) }
                }
                // Descripción del rol elegido.
                Text(
                    text = if (uiState.invitarRol == RolMiembro.ADMIN) {
                        "Un administrador gestiona la empresa completa: datos, responsable, firma, miembros y pagos."
                    } else {
                        "Un operador registra facturas y emite retenciones, pero no puede modificar la empresa ni gestionar miembros."
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
                )

                // Disabled while invitando, so the email cannot be edited during generation.
                AppTextField(
                    value = uiState.invitarEmail,
                    onValueChange = viewModel::onInvitarEmailChange,
                    label = "Correo del invitado (opcional)",
                    keyboardType = KeyboardType.Email,
                    modifier = Modifier.padding(bottom = 16.dp),
                    supportingText = "Si lo indicas, solo ese correo podrá usar el código.",
                    enabled = !uiState.invitando,
                )
                // The label and the enabled flag both follow invitando. A second tap cannot call
                // generarInvitacion again until invitando clears.
                PrimaryButton(
                    text = if (uiState.invitando) "Generando..." else "Generar código",
                    onClick = viewModel::generarInvitacion,
                    enabled = !uiState.invitando,
                )
            } else {
                Text("Invitación creada", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(bottom = 12.dp))
                Text(
                    "Comparte este código con la persona invitada. Se muestra una sola vez y vence en 7 días.",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 16.dp),
                )
                Surface(
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Monospace gives every character of the code the same width, which makes it
                    // easier to read or copy by hand.
                    Text(
                        codigo,
                        style = MaterialTheme.typography.headlineMedium,
                        fontFamily = FontFamily.Monospace,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(vertical = 16.dp, horizontal = 16.dp).fillMaxWidth(),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Copiar puts only the code on the clipboard. Compartir instead sends the text
                    // returned by mensajeParaCompartir, using the context captured above.
                    OutlinedButton(onClick = { clipboard.setText(AnnotatedString(codigo)) }, modifier = Modifier.weight(1f)) {
                        Icon(Icons.Filled.ContentCopy, contentDescription = null, modifier = Modifier.padding(end = 4.dp))
                        Text("Copiar")
                    }
                    OutlinedButton(
                        onClick = { compartirTexto(context, viewModel.mensajeParaCompartir(), "Compartir invitación") },
                        modifier = Modifier.weight(1f),
                    ) {
                        Icon(Icons.Filled.Share, contentDescription = null, modifier = Modifier.padding(end = 4.dp))
                        Text("Compartir")
                    }
                }
                // Listo and a sheet dismissal both call cerrarInvitar, and they are the only ways
                // out of this state shown here.
                PrimaryButton(text = "Listo", onClick = viewModel::cerrarInvitar, modifier = Modifier.padding(top = 16.dp))
            }
        }
    }
}

/** Una línea del historial de administración: el texto del evento y, al pie, cuándo ocurrió. */
@Composable
private fun ActividadRow(evento: ActividadMiembro) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(evento.texto, style = MaterialTheme.typography.bodyMedium)
        // A null creadoEn leaves only the event text. This pattern includes hour and minute, so it
        // is given the full zoned value rather than a date; formatting a LocalDate with it would
        // throw.
        evento.creadoEn?.let {
            Text(
                FORMATO_ACTIVIDAD.format(it.atZone(ZoneId.systemDefault())),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

@Composable
private fun QuitarMiembroDialog(miembro: Miembro, uiState: MiembrosUiState, viewModel: MiembrosViewModel) {
    // Dismissal is ignored while quitando, so the dialog stays open until that flag clears.
    AlertDialog(
        onDismissRequest = { if (!uiState.quitando) viewModel.cerrarQuitar() },
        title = { Text("¿Quitar este miembro?") },
        text = {
            Column {
                // quitarError, when set, appears above the warning text.
                uiState.quitarError?.let { ErrorBanner(it, modifier = Modifier.padding(bottom = 12.dp)) }
                Text(
                    "${miembro.nombreMostrable} perderá el acceso a esta empresa y a todos sus datos. " +
                        "Sus acciones pasadas quedan registradas en la auditoría.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = viewModel::quitarMiembro, enabled = !uiState.quitando) {
                // The confirm button passes no member to quitarMiembro; the name in the text comes
                // from uiState.miembroAQuitar. Both buttons stay disabled while quitando, and the
                // label switches to "Quitando...".
                Text(if (uiState.quitando) "Quitando..." else "Quitar", color = MaterialTheme.colorScheme.error)
            }
        },
        dismissButton = { TextButton(onClick = viewModel::cerrarQuitar, enabled = !uiState.quitando) { Text("Cancelar") } },
    )
}

/**
 * Small rounded chip showing a label on a background the caller chooses. It is used for the Tú tag
 * on the user's own row.
 */
@Composable
private fun Etiqueta(texto: String, color: Color) {
    Surface(shape = MaterialTheme.shapes.small, color = color) {
        Text(texto, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp))
    }
}
