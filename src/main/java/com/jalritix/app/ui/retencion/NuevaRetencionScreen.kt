/*
 * Handles the screen where the user registers a purchase document (invoice or credit/debit note)
 * and withholds VAT on it. All state comes from the view model's uiState, and every user action is
 * passed back as a call on RetencionFormViewModel. The screen picks one body in this order: a
 * loading spinner, a "choose company" button when there is no active company, or the content. The
 * content shows either the photo-capture step or the full form. Camera and gallery results send
 * the image uri to procesarFactura. A ready PDF is shared or saved once, then acknowledged with
 * archivoConsumido. Dialogs are layered on top by independent state flags, so more than one can be
 * composed at the same time.
 */
package com.jalritix.app.ui.retencion

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.domain.model.Proveedor
import com.jalritix.app.ui.components.AccionArchivo
import com.jalritix.app.ui.components.AppTextField
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.FechaSelector
import com.jalritix.app.ui.components.InfoBanner
import com.jalritix.app.ui.components.PrimaryButton
import com.jalritix.app.ui.components.SectionHeader
import com.jalritix.app.ui.components.aMonedaBs
import com.jalritix.app.ui.components.compartirArchivo
import com.jalritix.app.ui.components.rememberGuardarArchivo
import java.io.File
import java.util.UUID

/** Tipos de documento que se pueden registrar, con su etiqueta. */
private val TIPOS_DOCUMENTO = listOf(
    "factura" to "Factura",
    "nota_credito" to "Nota de crédito",
    "nota_debito" to "Nota de débito",
)

/**
 * Nueva retención: foto (o ingreso manual) de la factura o nota, proveedor, montos, fecha y
 * número del comprobante; al guardar se emite el comprobante (o se registra exenta).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NuevaRetencionScreen(
    onNavigateBack: () -> Unit,
    onNavigateToEmpresas: () -> Unit,
    onNavigateToFirmaSello: (String) -> Unit,
    onNavigateToCredits: () -> Unit,
    viewModel: RetencionFormViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. Every
    // read of state below recomposes when uiState emits a new value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Al volver (p. ej. de Firma y sello) se vuelve a consultar si la empresa ya la tiene.
    LifecycleResumeEffect(Unit) {
        // This also runs on the first resume, not only when coming back, so the initial
        // signature/stamp check happens here too. Nothing needs undoing on pause, so
        // onPauseOrDispose is empty.
        viewModel.refrescarFirmaSello()
        onPauseOrDispose { }
    }

    // PDF del comprobante listo: se comparte o se guarda y se marca consumido.
    val guardarPdf = rememberGuardarArchivo(mime = "application/pdf")
    // The effect is keyed on the result object, so it runs once per distinct result and not on
    // every recomposition. archivoConsumido is called right after the share or save call, inside
    // the same effect.
    state.archivoListo?.let { resultado ->
        LaunchedEffect(resultado) {
            when (resultado.accion) {
                AccionArchivo.COMPARTIR -> compartirArchivo(
                    context = context,
                    archivo = resultado.archivo,
                    mime = "application/pdf",
                    titulo = "Compartir comprobante de retención",
                )
                AccionArchivo.GUARDAR -> guardarPdf(resultado.archivo)
            }
            viewModel.archivoConsumido()
        }
    }

    // La cámara solo devuelve un booleano: la uri destino se guarda al lanzarla.
    var fotoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // TakePicture writes into the uri it was given and returns only a boolean. The target uri is
    // therefore kept in rememberSaveable (Uri is Parcelable) so it survives activity recreation
    // while the camera is open. A cancelled or failed capture (ok == false) sends nothing.
    val tomarFoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) fotoUri?.let { viewModel.procesarFactura(it) }
    }
    // PickVisualMedia returns null when the user cancels, and only a non-null uri reaches
    // procesarFactura.
    val galeria = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { viewModel.procesarFactura(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (state.esNota) "Nueva ${state.nombreDocumento}" else "Nueva retención") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás")
                    }
                },
                actions = {
                    IconButton(onClick = viewModel::abrirConsejos) {
                        Icon(Icons.Outlined.Info, contentDescription = "Consejos para la foto")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 24.dp, vertical = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The load error shows above whichever branch follows, including the loading spinner.
            state.loadError?.let { ErrorBanner(it) }
            // The loading check comes first, so the "Elegir empresa" button never appears while
            // empresaId is still null only because loading has not finished.
            if (state.isLoadingProveedores) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else if (state.empresaId == null) {
                // Sin empresa activa no hay nada que capturar: se ofrece elegir una.
                PrimaryButton(text = "Elegir empresa", onClick = onNavigateToEmpresas)
            } else {
                // Each camera launch creates a new uri and stores it in fotoUri before launching,
                // so the result callback reads the uri of this capture and not an older one.
                ContenidoRetencion(state, viewModel, onNavigateToFirmaSello, onTomarFoto = {
                    val uri = context.crearUriFotoFactura()
                    fotoUri = uri
                    tomarFoto.launch(uri)
                }, onGaleria = {
                    galeria.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                })
            }
        }
    }

    // The tips dialog depends only on the state flag, and closing it is handled by cerrarConsejos.
    if (state.mostrarTourConsejos) ConsejosFotoDialog(onCerrar = viewModel::cerrarConsejos)

    // Shown while a read document awaits confirmation because its receiver is not the active
    // company. Dismissing the dialog calls descartarFacturaAjena, the same call as the "Descartar"
    // button, so dismissing never confirms. The company name and RIF fall back to generic text
    // when empresaActiva is null.
    state.lecturaPendienteReceptor?.let { ajena ->
        AlertDialog(
            onDismissRequest = viewModel::descartarFacturaAjena,
            title = { Text("¿Es de tu empresa?") },
            text = {
                Text(
                    "El documento leído está a nombre de ${ajena.identificacion()}, no de " +
                        "${state.empresaActiva?.razonSocial ?: "tu empresa"} (${state.empresaActiva?.rif ?: ""}). " +
                        "Solo puedes retener sobre documentos emitidos a tu empresa.",
                )
            },
            confirmButton = { TextButton(onClick = viewModel::confirmarFacturaAjena) { Text("Sí, es de mi empresa") } },
            dismissButton = { TextButton(onClick = viewModel::descartarFacturaAjena) { Text("Descartar") } },
        )
    }

    // Dismissing, "Cerrar" and "Recargar créditos" all call sinCreditosConsumido. The recharge
    // button calls it before navigating, so the flag is handed back before leaving the screen.
    if (state.sinCredito) {
        AlertDialog(
            onDismissRequest = viewModel::sinCreditosConsumido,
            title = { Text("Sin créditos") },
            text = { Text("No te quedan créditos. Recarga para leer facturas y emitir comprobantes.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.sinCreditosConsumido()
                    onNavigateToCredits()
                }) { Text("Recargar créditos") }
            },
            dismissButton = { TextButton(onClick = viewModel::sinCreditosConsumido) { Text("Cerrar") } },
        )
    }

    // The new-supplier dialog is opened and closed only through mostrarCrearProveedor.
    if (state.mostrarCrearProveedor) CrearProveedorDialog(state = state, viewModel = viewModel)

    // Dismissing the dialog or pressing "Cerrar" leaves the screen. "Nueva retención" calls
    // limpiarGuardado and stays on the screen.
    if (state.retencionExentaGuardada) {
        AlertDialog(
            onDismissRequest = onNavigateBack,
            title = { Text("Registro exento guardado") },
            text = { Text("La ${state.nombreDocumento} exenta quedó registrada. No genera comprobante de retención.") },
            confirmButton = { TextButton(onClick = viewModel::limpiarGuardado) { Text("Nueva retención") } },
            dismissButton = { TextButton(onClick = onNavigateBack) { Text("Cerrar") } },
        )
    }

    // The receipt dialog stays composed while any of the three conditions holds: issuing in
    // progress, a receipt present, or an issuing error. The amount shown prefers
    // ivaRetenidoIndicativo and falls back to ivaRetenido when it is null.
    if (state.emitiendo || state.comprobante != null || state.emisionError != null) {
        ComprobanteDialog(
            iva = state.ivaRetenidoIndicativo ?: state.ivaRetenido,
            emitiendo = state.emitiendo,
            comprobante = state.comprobante,
            emisionError = state.emisionError,
            descargandoPdf = state.descargandoPdf,
            onReintentar = viewModel::reintentarEmision,
            onCompartir = viewModel::compartirComprobante,
            onGuardar = viewModel::guardarComprobante,
            onCerrar = onNavigateBack,
            onNueva = viewModel::limpiarGuardado,
        )
    }
}

/** Aviso de firma/sello, aviso de lectura y el paso actual (captura o formulario). */
@Composable
private fun ContenidoRetencion(
    state: RetencionFormUiState,
    viewModel: RetencionFormViewModel,
    onNavigateToFirmaSello: (String) -> Unit,
    onTomarFoto: () -> Unit,
    onGaleria: () -> Unit,
) {
    // The upload button passes empresaId to the navigation callback. If empresaId is null, the
    // click does nothing.
    if (state.mostrarAvisoFirmaSello) {
        InfoBanner("Tu empresa aún no tiene firma y sello: los comprobantes saldrán sin ellos.")
        Row {
            TextButton(onClick = { state.empresaId?.let(onNavigateToFirmaSello) }) { Text("Subir firma/sello") }
            TextButton(onClick = viewModel::descartarAvisoFirmaSello) { Text("Ocultar") }
        }
    }

    // The same reading notice is styled as an error when hayDiscrepanciaTipo is true, and as
    // information otherwise.
    state.avisoLectura?.let { if (state.hayDiscrepanciaTipo) ErrorBanner(it) else InfoBanner(it) }

    // mostrarCaptura alone decides which step is shown. The view model moves between the steps,
    // for example through ingresarManualmente.
    if (state.mostrarCaptura) {
        CapturaDocumento(state, viewModel, onTomarFoto, onGaleria)
    } else {
        FormularioRetencion(state = state, viewModel = viewModel)
    }
}

/**
 * Joins the non-blank name and RIF with " · ". For example, name "N" and RIF "R" give "N · R",
 * only a name gives "N", and both blank gives "otro contribuyente".
 */
private fun LecturaAjena.identificacion(): String =
    listOf(nombreLeido, rifLeido).filter { it.isNotBlank() }.joinToString(" · ").ifBlank { "otro contribuyente" }

/** Paso de captura: tipo de documento, foto o galería, o ingreso manual. */
@Composable
private fun CapturaDocumento(
    state: RetencionFormUiState,
    viewModel: RetencionFormViewModel,
    onTomarFoto: () -> Unit,
    onGaleria: () -> Unit,
) {
    // Each chip is selected by comparing tipoDocumento with the key string in TIPOS_DOCUMENTO, so
    // the keys must match the values the state uses. The "factura" chip calls cambiarAFactura, and
    // each note chip passes its key ("nota_credito" or "nota_debito") to registrarNota.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TIPOS_DOCUMENTO.forEach { (tipo, etiqueta) ->
            FilterChip(
                selected = state.tipoDocumento == tipo,
                onClick = { if (tipo == "factura") viewModel.cambiarAFactura() else viewModel.registrarNota(tipo) },
                label = { Text(etiqueta) },
            )
        }
    }
    Text(
        "Toma una foto de la ${state.nombreDocumento} o elígela de tu galería: leeremos sus datos por ti.",
        style = MaterialTheme.typography.bodyMedium,
    )
    // Mientras se lee una foto o corre el enfriamiento no se envía otra.
    val libre = !state.leyendoFactura && state.cooldownSegundos == 0
    // The spinner on this button follows leyendoFactura, while enabled also depends on the
    // cooldown.
    PrimaryButton(text = "Tomar foto", onClick = onTomarFoto, enabled = libre, isLoading = state.leyendoFactura)
    OutlinedButton(onClick = onGaleria, enabled = libre, modifier = Modifier.fillMaxWidth()) {
        Text("Elegir de la galería")
    }
    // The countdown value comes from state, and the screen only displays it while it is positive.
    if (state.cooldownSegundos > 0) {
        Text("Espera ${state.cooldownSegundos} s para enviar otra foto.", color = MaterialTheme.colorScheme.error)
    }
    if (state.leyendoFactura) Text("Leyendo la ${state.nombreDocumento}…")
    // Manual entry is blocked only while a photo is being read, not during the cooldown.
    TextButton(onClick = viewModel::ingresarManualmente, enabled = !state.leyendoFactura) {
        Text("Ingresar manualmente")
    }
}

/** Formulario de la retención: proveedor, factura afectada (notas), montos y comprobante. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FormularioRetencion(state: RetencionFormUiState, viewModel: RetencionFormViewModel) {
    SectionHeader("Sujeto retenido")
    // The menu's open state is remembered but not saved, so it closes after a configuration
    // change. It is passed on so the menu content can read or change it.
    val expanded = remember { mutableStateOf(false) }
    // When no supplier is selected, or the selected id is not in the list, the field text is empty
    // and the placeholder shows.
    val seleccionado = state.proveedores.firstOrNull { it.id == state.proveedorSeleccionadoId }
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
        // readOnly with an empty onValueChange means the text changes only through a selection.
        // menuAnchor with PrimaryNotEditable makes a tap on the field open the menu.
        OutlinedTextField(
            value = seleccionado?.let { "${it.nombre} (${it.rif})" } ?: "",
            onValueChange = {},
            readOnly = true,
            label = { Text("Proveedor") },
            placeholder = { Text("Selecciona un proveedor") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            ProveedorDropdownContent(state, viewModel, expanded)
        }
    }
    TextButton(onClick = viewModel::abrirCrearProveedor) { Text("Nuevo proveedor") }

    // The affected-invoice section appears only for credit and debit notes.
    if (state.esNota) FacturaAfectadaSeccion(state, viewModel)

    SectionHeader("Datos de la ${state.nombreDocumento}")
    AppTextField(value = state.numeroFactura, onValueChange = viewModel::onNumeroFacturaChange, label = "N° de ${state.nombreDocumento}")
    AppTextField(value = state.numeroControl, onValueChange = viewModel::onNumeroControlChange, label = "N° de control")
    FechaSelector(fecha = state.fecha, onFechaChange = viewModel::onFechaChange, label = "Fecha de la ${state.nombreDocumento}")
    // The amounts are kept as raw strings in state and every keystroke goes to the view model.
    // CampoMonto only sets a decimal keyboard and does not parse or validate the input.
    CampoMonto(state.baseExenta, viewModel::onBaseExentaChange, "Base exenta")
    CampoMonto(state.baseGravada, viewModel::onBaseGravadaChange, "Base gravada")
    CampoMonto(state.alicuotaIva, viewModel::onAlicuotaChange, "Alícuota IVA (%)")
    CampoMonto(state.montoIva, viewModel::onMontoIvaChange, "Monto del IVA")
    CampoMonto(state.montoIgtf, viewModel::onMontoIgtfChange, "IGTF")
    CampoMonto(state.totalFactura, viewModel::onTotalFacturaChange, "Total")
    CampoMonto(state.porcentajeRetencion, viewModel::onPorcentajeChange, "% de retención")
    CampoMonto(state.montoIslr, viewModel::onMontoIslrChange, "Retención ISLR (opcional)")

    Text("Total calculado: ${state.totalCalculado.aMonedaBs()}")
    // The match or mismatch message appears only once a total has been typed. A blank total shows
    // no verdict.
    if (state.totalFactura.isNotBlank()) {
        Text(
            if (state.cuadra) "Los montos cuadran con el total." else "Los montos no cuadran con el total.",
            color = if (state.cuadra) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
        )
    }
    Text("IVA retenido: ${state.ivaRetenido.aMonedaBs()}", style = MaterialTheme.typography.titleMedium)
    if (state.esFacturaExenta) InfoBanner("Documento exento: se registrará sin emitir comprobante.")

    SectionHeader("Comprobante")
    FechaSelector(fecha = state.fechaEmision, onFechaChange = viewModel::onFechaEmisionChange, label = "Fecha de emisión")
    // The receipt number can be edited only after habilitarEdicionNumero. numeroMinimo is passed
    // along with the number.
    CampoNumeroComprobante(
        numero = state.numeroComprobante,
        editable = state.numeroComprobanteEditable,
        numeroMinimo = state.numeroComprobanteMinimo,
        onNumeroChange = viewModel::onNumeroComprobanteChange,
        onHabilitarEdicion = viewModel::habilitarEdicionNumero,
    )

    state.guardarError?.let { ErrorBanner(it) }
    // isLoading follows guardando, and errors from saving appear just above this button through
    // guardarError.
    PrimaryButton(text = "Guardar", onClick = viewModel::guardar, isLoading = state.guardando)
}

/** Factura afectada por la nota: la elegida, o la búsqueda por número entre las del proveedor. */
@Composable
private fun FacturaAfectadaSeccion(state: RetencionFormUiState, viewModel: RetencionFormViewModel) {
    SectionHeader("Factura afectada")
    // Copying facturaAfectada into a local val lets the null check smart-cast it for the text
    // below.
    val afectada = state.facturaAfectada
    if (afectada != null) {
        // A missing number is shown as "s/n" and a missing date as "—".
        Text("Factura ${afectada.numeroFactura ?: "s/n"} del ${afectada.fecha ?: "—"} · ${afectada.totalFactura.aMonedaBs()}")
        TextButton(onClick = viewModel::quitarFacturaAfectada) { Text("Quitar factura afectada") }
    } else {
        // Until a supplier is chosen, the field shows a hint to pick one first. The search text
        // itself still goes to the view model.
        AppTextField(
            value = state.busquedaFacturaAfectada,
            onValueChange = viewModel::onBusquedaFacturaAfectadaChange,
            label = "Buscar factura afectada por número",
            supportingText = if (state.proveedorSeleccionadoId == null) "Primero elige el proveedor." else null,
        )
        if (state.cargandoFacturas) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Each listed invoice is a full-width clickable row that passes that invoice to
        // seleccionarFacturaAfectada.
        state.facturas.forEach { f ->
            Text(
                "Factura ${f.numeroFactura ?: "s/n"} · ${f.fecha ?: "—"} · ${f.totalFactura.aMonedaBs()}",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.seleccionarFacturaAfectada(f) }
                    .padding(vertical = 8.dp),
            )
        }
        // The "no results" text needs the flag to be set, the list to be empty and no load in
        // progress, so it does not flash while a search is still running.
        if (state.sinFacturasAfectables && state.facturas.isEmpty() && !state.cargandoFacturas) {
            Text("No hay facturas de este proveedor con ese número.", style = MaterialTheme.typography.bodySmall)
        }
        // This calls cambiarAFactura, the same call as the "Factura" chip in the capture step.
        TextButton(onClick = viewModel::cambiarAFactura) { Text("No veo mi factura") }
    }
    // The quincena warning and the concepto field show whether or not an affected invoice has been
    // chosen.
    state.avisoQuincenaNota?.let { ErrorBanner(it) }
    AppTextField(value = state.concepto, onValueChange = viewModel::onConceptoChange, label = "Concepto")
}

/**
 * Adds only a decimal keyboard on top of AppTextField and returns the result of that call.
 */
@Composable
private fun CampoMonto(valor: String, onChange: (String) -> Unit, label: String) =
    AppTextField(value = valor, onValueChange = onChange, label = label, keyboardType = KeyboardType.Decimal)

/** Fila de un proveedor en el menú: nombre y RIF. */
@Composable
internal fun ProveedorItemContent(proveedor: Proveedor) {
    // The name and the RIF are stacked, with the RIF in the smaller bodySmall style.
    Column {
        Text(proveedor.nombre)
        Text(proveedor.rif, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun CrearProveedorDialog(state: RetencionFormUiState, viewModel: RetencionFormViewModel) {
    // Every field reads from state and writes through the view model. Dismissing and "Cancelar"
    // both call cerrarCrearProveedor. "Crear" is disabled and relabelled while creandoProveedor is
    // true, so a second tap cannot send another create request. The taxpayer type is free text,
    // guided only by the supporting hint.
    AlertDialog(
        onDismissRequest = viewModel::cerrarCrearProveedor,
        title = { Text("Nuevo proveedor") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                state.provError?.let { ErrorBanner(it) }
                AppTextField(value = state.provRif, onValueChange = viewModel::onProvRifChange, label = "RIF")
                AppTextField(value = state.provNombre, onValueChange = viewModel::onProvNombreChange, label = "Razón social")
                AppTextField(
                    value = state.provTipo,
                    onValueChange = viewModel::onProvTipoChange,
                    label = "Tipo de contribuyente",
                    supportingText = "Ordinario o especial.",
                )
                AppTextField(value = state.provDireccion, onValueChange = viewModel::onProvDireccionChange, label = "Dirección (opcional)")
            }
        },
        confirmButton = {
            TextButton(onClick = viewModel::crearProveedor, enabled = !state.creandoProveedor) {
                Text(if (state.creandoProveedor) "Creando…" else "Crear")
            }
        },
        dismissButton = { TextButton(onClick = viewModel::cerrarCrearProveedor) { Text("Cancelar") } },
    )
}

/** Guía de consejos para fotografiar el documento (se abre sola la primera vez). */
@Composable
private fun ConsejosFotoDialog(onCerrar: () -> Unit) {
    // Dismissing the dialog and "Entendido" both call onCerrar.
    AlertDialog(
        onDismissRequest = onCerrar,
        title = { Text("Consejos para la foto") },
        text = {
            Text(
                "• Apoya el documento sobre una superficie plana y bien iluminada.\n" +
                    "• Que se vea completo, sin dedos ni sombras encima.\n" +
                    "• Sostén el teléfono paralelo al papel y enfoca antes de disparar.\n" +
                    "• Revisa siempre los datos leídos antes de guardar.",
            )
        },
        confirmButton = { TextButton(onClick = onCerrar) { Text("Entendido") } },
    )
}

/** Uri de un JPEG nuevo en caché para que la cámara escriba la foto del documento. */
private fun Context.crearUriFotoFactura(): Uri {
    // mkdirs has no effect when the folder already exists. The random UUID gives each capture its
    // own file name, so a new photo never overwrites an earlier one.
    val carpeta = File(cacheDir, "facturas").apply { mkdirs() }
    val archivo = File(carpeta, "factura_${UUID.randomUUID()}.jpg")
    // FileProvider requires the authority "$packageName.fileprovider" to match a provider declared
    // in the manifest, with a path entry covering the cache "facturas" folder. Otherwise
    // getUriForFile throws.
    return FileProvider.getUriForFile(this, "$packageName.fileprovider", archivo)
}
