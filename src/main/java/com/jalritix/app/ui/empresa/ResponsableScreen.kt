/*
 * Shows the form for registering or editing a company's legal representative, with all state held
 * in ResponsableViewModel's uiState. Field edits, the document-type choice and the save action go
 * to the model's handlers. The three attach buttons (camera, gallery, PDF) all end in
 * model.onDocumentoSeleccionado, with an esPdf flag saying what kind of file arrived. The screen
 * then redraws from the new state: verification and OCR banners, cooldown and error messages, and
 * the save button. Navigation happens only through the callbacks, when guardadoOk turns true or
 * when the user accepts the signature/seal offer.
 */
package com.jalritix.app.ui.empresa

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.MenuAnchorType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.domain.model.TipoDocumento
import com.jalritix.app.ui.components.AppTextField
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.InfoBanner
import com.jalritix.app.ui.components.PrimaryButton
import java.io.File
import java.util.UUID

/**
 * Entry point for the screen. onGuardado runs after a successful save, onFirmaSello receives the
 * company id from state, and onBack is wired only to the top bar arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResponsableScreen(
    onGuardado: () -> Unit,
    onFirmaSello: (String) -> Unit,
    onBack: () -> Unit,
    model: ResponsableViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // everything that reads it.
    val state by model.uiState.collectAsStateWithLifecycle()

    // The effect is keyed on guardadoOk, so it reruns only when the flag changes or the screen
    // first enters composition, and it navigates only when the value is true.
    LaunchedEffect(state.guardadoOk) { if (state.guardadoOk) onGuardado() }

    // The dialog stays up while the flag is true. Dismissing it and pressing Omitir both go to
    // omitirOfertaFirmaSello, but the confirm button only calls onFirmaSello and does not touch
    // the flag here.
    if (state.mostrarOfertaFirmaSello) {
        AlertDialog(
            onDismissRequest = model::omitirOfertaFirmaSello,
            confirmButton = {
                TextButton(onClick = { onFirmaSello(state.empresaId) }) { Text("Crear firma/sello") }
            },
            dismissButton = {
                TextButton(onClick = model::omitirOfertaFirmaSello) { Text("Omitir") }
            },
            title = { Text("Responsable registrado") },
            text = { Text("También puedes crear tu firma electrónica y tu sello ahora.") },
        )
    }

    // Captured here because the camera button needs a Context to build its FileProvider URI inside
    // the click handler.
    val context = LocalContext.current

    // The gallery picker yields a nullable Uri, null when the user backs out, and that value is
    // forwarded to the model unchanged.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> model.onDocumentoSeleccionado(uri, esPdf = false) }

    // Launched with a MIME filter array, so only PDFs can be chosen. A cancelled pick also
    // forwards null.
    val pdfLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri -> model.onDocumentoSeleccionado(uri, esPdf = true) }

    // URI en cacheDir (vía FileProvider) donde la cámara guarda la foto.
    var fotoCamaraUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // TakePicture only reports success, not where the photo went, so the target URI is kept in
    // fotoCamaraUri (saved state, so it outlives a recreated activity) and read back here. A false
    // result (cancelled) forwards nothing, even though the URI was already created.
    val fotoCamaraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { tomada -> if (tomada) fotoCamaraUri?.let { model.onDocumentoSeleccionado(it, esPdf = false) } }

    // The content lambda gets the bar's insets as padding, and both branches below apply them.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Responsable legal") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás")
                    }
                },
            )
        },
    ) { padding ->
        if (state.isLoading) {
            // During loading only the spinner is drawn, and the return skips the whole form for
            // that composition.
            Box(Modifier.fillMaxSize().padding(padding)) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
            return@Scaffold
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Banner priority: verified beats pending, and pending beats the first-time
            // registration text. Exactly one of the three always shows.
            if (state.verificado) {
                InfoBanner(
                    "Responsable verificado. Si cambias el documento o la foto, volverá a quedar pendiente de verificación por un administrador.",
                )
            } else if (state.tieneResponsable) {
                InfoBanner("Responsable pendiente de verificación por un administrador. Podrás emitir retenciones cuando sea verificado.")
            } else {
                InfoBanner(
                    "Registra los datos del responsable legal de esta empresa. Quedará pendiente de verificación por un administrador antes de poder emitir comprobantes.",
                )
            }

            // Resultado del OCR, si lo hay; los estados desconocidos no muestran nada.
            state.ocrEstado?.let { estado ->
                when (estado) {
                    "coincide" -> InfoBanner(
                        "Lectura automática (OCR): el nombre y el número del documento coinciden con los declarados.",
                    )
                    "no_disponible" -> InfoBanner(
                        "No se pudo leer el documento automáticamente. Un administrador lo revisará.",
                    )
                    "no_coincide" -> {
                        // The reason picks the detail text. "numero" and "nombre" get specific
                        // hints, and any other value, including null, gets the combined
                        // name-and-number message.
                        val detalle = when (state.ocrMotivo) {
                            "numero" -> "el número leído del documento no coincide con el declarado. Revisa que el número sea correcto."
                            "nombre" -> "el nombre leído del documento no coincide con el declarado. Escríbelo tal como aparece impreso, con todos los nombres y apellidos."
                            else -> "el nombre y el número leídos del documento no coinciden con los declarados. Revisa que el documento, el nombre y el número sean correctos."
                        }
                        ErrorBanner("Lectura automática (OCR): $detalle")
                    }
                    else -> {}
                }
            }
            // Converts seconds to minutes and zero-padded seconds, e.g. 125 gives 125/60 = 2 and
            // 125%60 = 5, shown as "2:05". Zero or a negative value hides the banner.
            if (state.cooldownSegundos > 0) {
                ErrorBanner(
                    "Has enviado demasiadas imágenes del documento. " +
                        "Espera %d:%02d antes de volver a intentar.".format(
                            state.cooldownSegundos / 60,
                            state.cooldownSegundos % 60,
                        ),
                )
            }

            // Any error string from the model is shown as given, below the OCR and cooldown
            // banners.
            state.error?.let { ErrorBanner(it) }

            // Disabled while a save is running, like every other input below, so the values cannot
            // change mid-request.
            AppTextField(
                value = state.nombreCompleto,
                onValueChange = model::onNombreChange,
                label = "Nombre completo",
                supportingText = "Escríbelo tal como aparece impreso en el documento, con todos los nombres y apellidos.",
                enabled = !state.guardando,
            )

            // The chosen type drives both the keyboard and the hint of the number field below.
            TipoDocumentoDropdown(
                tipoSeleccionado = state.tipoDocumento,
                enabled = !state.guardando,
                onSeleccion = model::onTipoDocumentoChange,
            )

            // Both when expressions over TipoDocumento are used as values, so they must cover
            // every entry, and adding a type to the enum will not compile until both are extended.
            AppTextField(
                value = state.numeroDocumento,
                onValueChange = model::onNumeroChange,
                label = "Número de documento",
                keyboardType = when (state.tipoDocumento) {
                    TipoDocumento.CEDULA -> KeyboardType.Number
                    TipoDocumento.RIF -> KeyboardType.Text
                },
                error = state.numeroError,
                supportingText = when (state.tipoDocumento) {
                    TipoDocumento.CEDULA -> "6 a 8 dígitos (ej. 12345678)."
                    TipoDocumento.RIF -> "Letra de tipo + 9 dígitos (ej. V123456781)."
                },
                enabled = !state.guardando,
            )

            // Branch order matters. A newly picked file wins first, PDF before photo, then the
            // notice that edited data needs a new document, and only then the note about a stored
            // one.
            Text(
                when {
                    state.imagenUri != null && state.documentoEsPdf -> "PDF del documento listo."
                    state.imagenUri != null -> "Foto del documento lista."
                    state.requiereFotoNueva -> "Cambiaste los datos: debes adjuntar el documento de nuevo."
                    state.tieneImagenPrevia -> "Hay un documento guardado. Puedes reemplazarlo."
                    else -> "Adjunta una foto o un PDF del documento (cédula o RIF)."
                },
                style = MaterialTheme.typography.bodyMedium,
            )

            // Each tap builds a fresh URI and stores it before launching, so the result callback
            // reads the URI for this shot and not an earlier one.
            OutlinedButton(
                onClick = {
                    val uri = context.crearUriFotoCamara()
                    fotoCamaraUri = uri
                    fotoCamaraLauncher.launch(uri)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.guardando,
            ) { Text("Tomar foto con la cámara") }

            // ImageOnly keeps videos out of the picker, and the result goes through the same
            // handler as camera photos, with esPdf false.
            OutlinedButton(
                onClick = {
                    launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.guardando,
            ) { Text("Subir foto desde la galería") }

            // The result is handled by pdfLauncher's callback, which always passes esPdf true.
            OutlinedButton(
                onClick = { pdfLauncher.launch(arrayOf("application/pdf")) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.guardando,
            ) { Text("Subir PDF del documento") }

            // Enabling depends only on the model's puedeGuardar, while the guardando flag drives
            // the button's loading display.
            PrimaryButton(
                text = "Guardar responsable",
                onClick = model::guardar,
                enabled = state.puedeGuardar,
                isLoading = state.guardando,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

/**
 * Builds the target for a camera capture. A "documentos" folder is made under cacheDir (mkdirs
 * does nothing if it already exists) and the name gets a random UUID so retakes never overwrite
 * each other. The file itself is not created here, because the camera app writes it. getUriForFile
 * throws IllegalArgumentException unless a FileProvider with the "$packageName.fileprovider"
 * authority has a path covering this folder.
 */
private fun Context.crearUriFotoCamara(): Uri {
    val carpeta = File(cacheDir, "documentos").apply { mkdirs() }
    val archivo = File(carpeta, "doc_${UUID.randomUUID()}.jpg")
    return FileProvider.getUriForFile(this, "$packageName.fileprovider", archivo)
}

/** Selector del tipo de documento (cédula / RIF). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TipoDocumentoDropdown(
    tipoSeleccionado: TipoDocumento,
    enabled: Boolean,
    onSeleccion: (TipoDocumento) -> Unit,
) {
    // Kept with remember, not rememberSaveable, so an open menu closes again after the activity is
    // recreated.
    var expanded by remember { mutableStateOf(false) }
    // Taps are ignored while disabled, so the menu cannot open during a save even though the box
    // still receives clicks.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { if (enabled) expanded = !expanded },
    ) {
        // The field only displays the current label. It is read-only with a no-op onValueChange,
        // and the PrimaryNotEditable anchor makes a tap open the menu instead of a keyboard.
        OutlinedTextField(
            value = tipoSeleccionado.etiqueta,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(MenuAnchorType.PrimaryNotEditable),
            enabled = enabled,
            readOnly = true,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            label = { Text("Tipo de documento") },
            shape = MaterialTheme.shapes.small,
        )
        // Tapping outside the menu only closes it and leaves the selection unchanged.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Items follow the enum's declaration order. Choosing one reports it and then closes
            // the menu, even if it is already selected.
            TipoDocumento.entries.forEach { tipo ->
                DropdownMenuItem(
                    text = { Text(tipo.etiqueta) },
                    onClick = {
                        onSeleccion(tipo)
                        expanded = false
                    },
                )
            }
        }
    }
}
