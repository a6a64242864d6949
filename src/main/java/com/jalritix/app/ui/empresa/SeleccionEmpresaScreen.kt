/*
 * Shows the signed-in user's companies and lets them pick one, create or edit one, join one with
 * an invitation code, delete one, or log out. The screen keeps almost no state of its own: it
 * reads everything from the view model's uiState and sends every action back to the model. Leaving
 * the screen happens in two ways: the state raises a flag (navigateHome, empresaCreadaId) that the
 * effects pass on, or a card menu item calls a navigation callback directly with the company id.
 * The body shows one of loading, error, empty or list, in that order of priority. The create/edit,
 * join and delete dialogs are drawn after the Scaffold, driven by state fields, and each one locks
 * its buttons and outside dismissal while its operation runs.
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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.domain.model.Empresa
import com.jalritix.app.ui.components.AppTextField
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.PrimaryButton

/**
 * Entry composable for choosing a company. Selecting a card goes through model.seleccionar, and
 * navigation then waits for state.navigateHome. "Editar responsable" and "Firma y sello" skip the
 * model and navigate at once with the card's id. The model defaults to the Hilt-provided instance,
 * so callers normally pass only the four callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeleccionEmpresaScreen(
    onEmpresaSeleccionada: () -> Unit,
    onEmpresaCreada: (empresaId: String) -> Unit,
    onEditarResponsable: (empresaId: String) -> Unit,
    onFirmaSello: (empresaId: String) -> Unit,
    model: EmpresaViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so the screen stops receiving updates while it is below
    // STARTED and picks up the latest state when it becomes visible again.
    val state by model.uiState.collectAsStateWithLifecycle()
    // The logout confirmation flag lives only in this composition and not in the view model, so it
    // is lost when the activity is recreated.
    var confirmarLogout by remember { mutableStateOf(false) }

    // Keyed on the flag, the effect restarts each time navigateHome changes value, and it only
    // navigates when the new value is true. A change back to false does nothing.
    LaunchedEffect(state.navigateHome) {
        if (state.navigateHome) onEmpresaSeleccionada()
    }

    // Cuando el viewModel entrega el id de una empresa recién creada, se avisa a la navegación.
    LaunchedEffect(state.empresaCreadaId) {
        // A null id does nothing. The id is cleared once handed on, so coming back to this screen
        // does not open the new company's responsable again.
        state.empresaCreadaId?.let { empresaId -> onEmpresaCreada(empresaId); model.empresaCreadaAtendida() }
    }

    // Logout needs a confirmation step. The dialog closes itself first, and only then is
    // model.logout() called. Cancel and tapping outside both just clear the flag.
    if (confirmarLogout) {
        AlertDialog(
            onDismissRequest = { confirmarLogout = false },
            confirmButton = {
                TextButton(onClick = { confirmarLogout = false; model.logout() }) { Text("Salir") }
            },
            dismissButton = {
                TextButton(onClick = { confirmarLogout = false }) { Text("Cancelar") }
            },
            title = { Text("Cerrar sesión") },
            text = { Text("¿Seguro que deseas salir de Jalritix?") },
        )
    }

    // The top bar holds only the logout action, drawn in the error color to set it apart from the
    // normal actions.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Jalritix") },
                actions = {
                    TextButton(onClick = { confirmarLogout = true }) {
                        Text(text = "Salir", color = MaterialTheme.colorScheme.error)
                    }
                },
            )
        },
        floatingActionButton = {
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Both floating buttons are always shown, whatever the list content is. They are
                // stacked right-aligned with 12dp between them, so the empty-state text can point
                // to both of them. This one opens the join dialog through model.abrirUnirse.
                ExtendedFloatingActionButton(
                    onClick = model::abrirUnirse,
                    containerColor = MaterialTheme.colorScheme.secondaryContainer,
                    contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    text = { Text("Unirme con código") },
                    icon = {
                        Icon(
                            imageVector = Icons.Filled.Person,
                            contentDescription = null,
                        )
                    },
                )
                // Opens the create dialog. The same dialog is used for editing, and
                // state.esEdicion tells the two cases apart.
                ExtendedFloatingActionButton(
                    onClick = model::abrirCrear,
                    text = { Text("Nueva empresa") },
                    icon = {
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = null,
                        )
                    },
                )
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // The branch order sets the priority. If isLoading and error are both set, only the
            // spinner shows. If error is set and empresas is not empty, the error view hides the
            // list. A list is drawn only when both flags are clear and it has at least one
            // company.
            when {
                state.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))

                state.error != null -> Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Uses !! because this branch is reached only after state.error was found
                    // non-null by its condition.
                    ErrorBanner(state.error!!, modifier = Modifier.padding(bottom = 16.dp))
                    // Retrying reloads through model.cargar. The outcome returns through uiState
                    // as loading, then the list or the error again.
                    PrimaryButton(text = "Reintentar", onClick = model::cargar)
                }

                // Estado vacío: se indican los dos caminos para obtener una empresa
                // (crearla o unirse a una existente con un código de invitación).
                state.empresas.isEmpty() -> Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "Aún no tienes empresas registradas.",
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        text = "Crea la primera para empezar a emitir retenciones, o únete a una existente con el código de invitación que te compartió su administrador.",
                        modifier = Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }

                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each item is keyed by company id, so per-card remembered state (such as an
                    // open menu) follows its company when the list changes. Ids must be unique,
                    // because LazyColumn rejects duplicate keys.
                    items(state.empresas, key = { it.id }) { empresa ->
                        EmpresaCard(
                            empresa = empresa,
                            onClick = { model.seleccionar(empresa.id) },
                            onEditar = { model.abrirEditar(empresa) },
                            onResponsable = { onEditarResponsable(empresa.id) },
                            onFirmaSello = { onFirmaSello(empresa.id) },
                            onEliminar = { model.abrirEliminar(empresa) },
                        )
                    }
                }
            }
        }
    }

    // The dialogs sit outside the Scaffold and are drawn on top of it whenever their state field
    // asks for them. For the delete dialog, the company to delete is taken from
    // state.empresaAEliminar itself and not from a separate flag.
    if (state.mostrarCrear) CrearEmpresaDialog(state, model)
    if (state.mostrarUnirse) UnirseConCodigoDialog(state, model)
    state.empresaAEliminar?.let { empresa ->
        EliminarEmpresaDialog(empresa, state, model)
    }
}

@Composable
internal fun EmpresaCard(
    empresa: Empresa,
    onClick: () -> Unit,
    onEditar: () -> Unit,
    onResponsable: () -> Unit,
    onFirmaSello: () -> Unit,
    onEliminar: () -> Unit,
) {
    // A tap anywhere on the card selects the company. The menu button inside the row handles its
    // own taps, so opening the menu does not also select the card.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1 gives the text column all the width the menu button leaves, which keeps the
            // menu at the right edge even when the company name is long.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = empresa.razonSocial, style = MaterialTheme.typography.titleLarge)
                Text(
                    text = "RIF: ${empresa.rif}",
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The default percentage goes through toInt(), so the label always shows a whole
                // number followed by "%".
                Text(
                    text = "Retención por defecto: ${empresa.porcentajeRetencionDefault.toInt()}%",
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            EmpresaCardMenu(
                onEditar = onEditar,
                onResponsable = onResponsable,
                onFirmaSello = onFirmaSello,
                onEliminar = onEliminar,
            )
        }
    }
}

@Composable
private fun EmpresaCardMenu(
    onEditar: () -> Unit,
    onResponsable: () -> Unit,
    onFirmaSello: () -> Unit,
    onEliminar: () -> Unit,
) {
    // Each card has its own expanded flag, remembered inside its lazy item. Opening one card's
    // menu therefore does not affect the others.
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = "Más opciones",
            )
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Every item closes the menu before calling its action. This way the menu is already
            // gone when the action opens a dialog or navigates away.
            DropdownMenuItem(
                text = { Text("Editar datos") },
                leadingIcon = { Icon(Icons.Filled.Edit, contentDescription = null) },
                onClick = { expanded = false; onEditar() },
            )
            DropdownMenuItem(
                text = { Text("Editar responsable") },
                leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
                onClick = { expanded = false; onResponsable() },
            )
            DropdownMenuItem(
                text = { Text("Firma y sello") },
                leadingIcon = { Icon(Icons.Filled.Create, contentDescription = null) },
                onClick = { expanded = false; onFirmaSello() },
            )
            DropdownMenuItem(
                text = { Text("Eliminar empresa") },
                leadingIcon = { Icon(Icons.Filled.Delete, contentDescription = null) },
                onClick = { expanded = false; onEliminar() },
            )
        }
    }
}

@Composable
private fun CrearEmpresaDialog(state: EmpresaUiState, model: EmpresaViewModel) {
    // Tapping outside or pressing back is ignored while state.creando is true, and both buttons
    // are disabled too. A save in progress cannot be left behind by closing the dialog.
    AlertDialog(
        onDismissRequest = { if (!state.creando) model.cerrarCrear() },
        confirmButton = {
            TextButton(
                onClick = model::guardar,
                enabled = !state.creando,
            ) { Text(if (state.creando) "Guardando…" else "Guardar") }
        },
        dismissButton = {
            TextButton(
                onClick = model::cerrarCrear,
                enabled = !state.creando,
            ) { Text("Cancelar") }
        },
        title = { Text(if (state.esEdicion) "Editar empresa" else "Nueva empresa") },
        text = {
            Column {
                // crearError is a general error from the save and is shown above the fields.
                // Errors for a single field (rifError, direccionError) are passed to their own
                // text fields.
                state.crearError?.let {
                    ErrorBanner(it, modifier = Modifier.padding(bottom = 12.dp))
                }
                // The RIF uses a text keyboard because it starts with a letter, as in the hint's
                // example J123456784: one type letter followed by nine digits.
                AppTextField(
                    value = state.rif,
                    onValueChange = model::onRifChange,
                    label = "RIF",
                    modifier = Modifier.padding(bottom = 8.dp),
                    keyboardType = KeyboardType.Text,
                    error = state.rifError,
                    supportingText = "Letra de tipo + 9 dígitos (ej. J123456784).",
                    enabled = !state.creando,
                )
                AppTextField(
                    value = state.razonSocial,
                    onValueChange = model::onRazonSocialChange,
                    label = "Razón social",
                    modifier = Modifier.padding(bottom = 8.dp),
                    enabled = !state.creando,
                )
                // Only the address field allows several lines. The other fields keep the text
                // field's default single-line behavior.
                AppTextField(
                    value = state.direccion,
                    onValueChange = model::onDireccionChange,
                    label = "Dirección",
                    modifier = Modifier.padding(bottom = 8.dp),
                    singleLine = false,
                    error = state.direccionError,
                    enabled = !state.creando,
                )
                Text(
                    text = "% retención por defecto",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
                // The percentage is kept and passed around as a String. The selector only
                // highlights a segment when this value equals one of the option strings exactly.
                PorcentajeRetencionSelector(
                    porcentajeSeleccionado = state.porcentaje,
                    enabled = !state.creando,
                    onSeleccion = model::onPorcentajeChange,
                )
            }
        },
    )
}

@Composable
private fun UnirseConCodigoDialog(state: EmpresaUiState, model: EmpresaViewModel) {
    // Confirm needs a non-blank code. A code of only spaces, such as "   ", counts as blank, so
    // the button stays disabled. The button is also disabled while a join is running.
    AlertDialog(
        onDismissRequest = { if (!state.uniendo) model.cerrarUnirse() },
        confirmButton = {
            TextButton(
                onClick = model::unirse,
                enabled = state.codigoInvitacion.isNotBlank() && !state.uniendo,
            ) { Text(if (state.uniendo) "Uniendo…" else "Unirme") }
        },
        dismissButton = {
            TextButton(
                onClick = model::cerrarUnirse,
                enabled = !state.uniendo,
            ) { Text("Cancelar") }
        },
        title = { Text("Unirme con código") },
        text = {
            Column {
                state.unirseError?.let {
                    ErrorBanner(it, modifier = Modifier.padding(bottom = 12.dp))
                }
                Text(
                    text = "Ingresa el código de invitación que te compartió el administrador de la empresa.",
                    modifier = Modifier.padding(bottom = 12.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // An ASCII keyboard is requested for the code. The hint tells the user that letter
                // case does not matter.
                AppTextField(
                    value = state.codigoInvitacion,
                    onValueChange = model::onCodigoInvitacionChange,
                    label = "Código de invitación",
                    keyboardType = KeyboardType.Ascii,
                    supportingText = "16 caracteres; no distingue mayúsculas de minúsculas.",
                    enabled = !state.uniendo,
                )
            }
        },
    )
}

@Composable
private fun EliminarEmpresaDialog(
    empresa: Empresa,
    state: EmpresaUiState,
    model: EmpresaViewModel,
) {
    // The screen does not compare the typed name itself. Delete is enabled only when the model
    // reports confirmacionEliminarValida, and only while no delete is in progress.
    AlertDialog(
        onDismissRequest = { if (!state.eliminando) model.cerrarEliminar() },
        confirmButton = {
            TextButton(
                onClick = model::eliminar,
                enabled = state.confirmacionEliminarValida && !state.eliminando,
            ) {
                Text(if (state.eliminando) "Eliminando…" else "Eliminar")
            }
        },
        dismissButton = {
            TextButton(
                onClick = model::cerrarEliminar,
                enabled = !state.eliminando,
            ) { Text("Cancelar") }
        },
        title = { Text("Eliminar empresa") },
        text = {
            Column {
                state.eliminarError?.let {
                    ErrorBanner(it, modifier = Modifier.padding(bottom = 12.dp))
                }
                Text(
                    text = "Esta acción es permanente y eliminará también sus proveedores, facturas y retenciones.",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = "Para confirmar, escribe el nombre exacto de la empresa:",
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The exact name is shown in bold right above the input, so the user can see the
                // text they must type to confirm.
                Text(
                    text = empresa.razonSocial,
                    modifier = Modifier.padding(vertical = 8.dp),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                AppTextField(
                    value = state.confirmacionEliminar,
                    onValueChange = model::onConfirmacionEliminarChange,
                    label = "Nombre de la empresa",
                    enabled = !state.eliminando,
                )
            }
        },
    )
}

/** Porcentajes de retención disponibles. */
private val opcionesPorcentajeRetencion = listOf("0", "75", "100")

@Composable
private fun PorcentajeRetencionSelector(
    porcentajeSeleccionado: String,
    enabled: Boolean,
    onSeleccion: (String) -> Unit,
) {
    // Segments are built from the fixed option list, so there are exactly three: 0%, 75% and 100%.
    val opciones = opcionesPorcentajeRetencion
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        // index and size choose the segment shape. With three options, index 0 gets the rounded
        // start, index 2 the rounded end, and index 1 square sides.
        opciones.forEachIndexed { index, opcion ->
            SegmentedButton(
                selected = porcentajeSeleccionado == opcion,
                onClick = { if (enabled) onSeleccion(opcion) },
                shape = SegmentedButtonDefaults.itemShape(index, opciones.size),
                enabled = enabled,
                label = { Text("$opcion%") },
            )
        }
    }
}
