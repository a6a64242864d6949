/*
 * Lets an administrator attach one photo holding both signature and stamp, from the camera or the
 * system photo picker, then review it in a preview dialog, optionally crop it, and save it. All
 * state lives in the view model's uiState, and the screen only renders it and forwards events. The
 * chosen URI goes to onImagenSeleccionada, and the dialog appears while state.preview is non-null.
 * Cropping returns through onImagenRecortada, and after guardar succeeds, guardadoOk triggers
 * onGuardado. The checkerboard modifier backs both image boxes so transparent areas are visible,
 * and crearUriFotoFirma supplies the camera's target file.
 */
package com.jalritix.app.ui.firma

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.InfoBanner
import com.jalritix.app.ui.components.PrimaryButton
import java.io.File
import java.util.UUID

/**
 * Configuración de la firma y el sello: se adjunta una sola foto donde aparezcan juntos y se
 * muestra una previsualización (sobre el fondo a cuadros) que puede recortarse antes de confirmarla
 * y guardarla. Solo un administrador puede modificarla.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FirmaSelloScreen(
    onGuardado: () -> Unit,
    onBack: () -> Unit,
    viewModel: FirmaSelloViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and each
    // emitted state recomposes the whole screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Volver solo después de guardar exitosamente.
    LaunchedEffect(state.guardadoOk) { if (state.guardadoOk) onGuardado() }

    // Cámara → la foto se guarda en un archivo expuesto por nuestro FileProvider.
    var fotoCamaraUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // TakePicture only reports success, so the target URI is kept in fotoCamaraUri;
    // rememberSaveable preserves it if the activity is recreated while the camera is in front. The
    // gallery callback below forwards whatever URI it gets, including null when the picker is
    // cancelled, leaving that case to the view model.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) fotoCamaraUri?.let { viewModel.onImagenSeleccionada(it) }
    }
    // Galería → photo picker del sistema, sin permisos.
    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        viewModel.onImagenSeleccionada(uri)
    }

    // Recorte de la imagen original; solo se usa el resultado si el recorte tuvo éxito.
    val cropper = rememberLauncherForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            // uriContent is nullable and is passed unchanged; a failed or cancelled crop never
            // reaches the view model, so the current preview stays as it was.
            viewModel.onImagenRecortada(result.uriContent)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Firma y sello") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Atrás",
                        )
                    }
                },
            )
        },
    ) { padding ->
        if (state.isLoading) {
            // While loading, only the spinner is shown, so none of the actions can fire before the
            // initial state arrives.
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        } else {
            // Scaffold insets are applied before the extra 24dp, and scrolling is added after
            // both, so the padding stays around the scrollable content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                InfoBanner(
                    "Adjunta una sola foto donde aparezcan juntos tu firma y el sello de la empresa, " +
                        "firmados sobre una hoja blanca bien iluminada. La app les quitará el fondo y se " +
                        "estamparán automáticamente en los comprobantes nuevos.",
                )

                // Non-admins still see the screen, but every action is gated by esAdmin below, and
                // this banner explains the disabled buttons.
                if (!state.esAdmin) {
                    InfoBanner("Solo un administrador de la empresa puede modificar la firma y el sello.")
                }

                state.error?.let { ErrorBanner(it) }

                // The checks run in order, so a pending image wins: with both imagenPendiente and
                // imagenConfigurada true, the text is "Nueva imagen lista (sin guardar)."
                val estado = when {
                    state.imagenPendiente -> "Nueva imagen lista (sin guardar)."
                    state.imagenConfigurada -> "Ya hay una imagen guardada. Puedes reemplazarla."
                    else -> "Aún no configurada."
                }
                Text(estado, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

                // The box is only drawn when a bitmap exists. At 2.5f, a 400dp-wide box is 160dp
                // tall. Clipping comes before the checkerboard so the pattern follows the rounded
                // shape.
                state.imagenBitmap?.let { bmp ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(2.5f)
                            .clip(MaterialTheme.shapes.small)
                            .fondoCuadriculado(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Fit keeps the image's proportions inside the 8dp inset, so checkerboard
                        // remains visible around and through transparent parts.
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "Firma y sello",
                            modifier = Modifier.fillMaxSize().padding(8.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }

                // Both capture buttons are disabled for non-admins and while a save is running, so
                // no new image can be selected during guardar.
                val puedeEditar = state.esAdmin && !state.guardando
                // Each tap makes a fresh URI and stores it before launching, so the result
                // callback reads the file this launch wrote to.
                OutlinedButton(
                    onClick = {
                        val uri = crearUriFotoFirma(context)
                        fotoCamaraUri = uri
                        takePicture.launch(uri)
                    },
                    enabled = puedeEditar,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Tomar foto") }
                // ImageOnly restricts the picker to images; the photo picker needs no storage
                // permission.
                OutlinedButton(
                    onClick = {
                        pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    enabled = puedeEditar,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Elegir de la galería") }

                // Saving needs admin rights and an unsaved image; isLoading shows progress from
                // state.guardando while the call runs.
                PrimaryButton(
                    text = "Guardar",
                    onClick = viewModel::guardar,
                    enabled = state.esAdmin && state.imagenPendiente,
                    isLoading = state.guardando,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }

    // Previsualización de la imagen procesada antes de confirmar.
    state.preview?.let { preview ->
        PreviewFirmaDialog(
            preview = preview,
            onUsar = viewModel::confirmarPreview,
            onRecortar = {
                cropper.launch(
                    CropImageContractOptions(
                        uri = preview.uriOriginal,
                        cropImageOptions = CropImageOptions(
                            guidelines = CropImageView.Guidelines.ON,
                            activityTitle = "Recortar firma y sello",
                            cropMenuCropButtonTitle = "Listo",
                        ),
                    ),
                )
            },
            onCancelar = viewModel::cancelarPreview,
        )
    }
}

/**
 * Stateless dialog rendering a PreviewFirma through three callbacks. It stays visible as long as
 * state.preview is non-null, so closing it depends on the view model clearing the preview. The
 * crop callback always starts from preview.uriOriginal, not from the processed bitmap.
 */
@Composable
private fun PreviewFirmaDialog(
    preview: PreviewFirma,
    onUsar: () -> Unit,
    onRecortar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // Tapping outside or pressing back behaves exactly like Cancelar.
    AlertDialog(
        onDismissRequest = onCancelar,
        title = { Text("Vista previa") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Message precedence matches the box below: processing first, then error, then the
                // normal instructions.
                Text(
                    text = when {
                        preview.procesando -> "Procesando la imagen…"
                        preview.error != null ->
                            "Usa otra foto con mejor luz, o toca Recortar para quedarte solo con la zona de la firma y el sello."
                        else ->
                            "Deben verse solo la firma y el sello sobre el fondo a cuadros. " +
                                "Si sobra algo alrededor, toca Recortar; si el trazo se ve mal, usa otra foto con mejor luz y sin sombras."
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f)
                        .clip(MaterialTheme.shapes.small)
                        .fondoCuadriculado(),
                    contentAlignment = Alignment.Center,
                ) {
                    // There is no else branch: when not processing, with no error and no bitmap,
                    // the box shows only the checkerboard. The confirm button is likewise enabled
                    // only with a bitmap and not processing.
                    when {
                        preview.procesando -> CircularProgressIndicator()
                        preview.error != null -> Text(
                            preview.error,
                            modifier = Modifier.padding(12.dp),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        preview.bitmap != null -> Image(
                            bitmap = preview.bitmap.asImageBitmap(),
                            contentDescription = "Previsualización",
                            modifier = Modifier.fillMaxSize().padding(8.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = onUsar,
                enabled = preview.bitmap != null && !preview.procesando,
            ) { Text("Usar esta imagen") }
        },
        dismissButton = {
            Row {
                TextButton(onClick = onCancelar) { Text("Cancelar") }
                // Recortar stays enabled after an error so the user can crop the original instead
                // of taking another photo; only processing disables it, while Cancelar is always
                // available.
                TextButton(onClick = onRecortar, enabled = !preview.procesando) { Text("Recortar") }
            }
        },
    )
}

/** Fondo a cuadros (gris claro sobre blanco) para que se note qué partes de la imagen quedaron transparentes. */
private fun Modifier.fondoCuadriculado(): Modifier = this.drawBehind {
    // Cell size is 16dp in pixels; at density 2.0 that is 32px per square.
    val paso = 16.dp.toPx()
    val fondo = Color(0xFFFFFFFF)
    val linea = Color(0xFFE0E0E0)
    // White is painted over the whole area first, so only the gray cells need drawing on top.
    drawRect(fondo, size = size)
    var y = 0f; var fila = 0
    while (y < size.height) {
        var x = 0f; var col = 0
        while (x < size.width) {
            // (fila + col) alternates parity, giving a checkerboard: row 0 paints columns 0, 2,
            // 4…, row 1 paints columns 1, 3, 5….
            if ((fila + col) % 2 == 0) {
                // coerceAtMost trims the last cell in a row or column: with width 100px and a 32px
                // step, the cell at x=96 is 4px wide.
                drawRect(linea, topLeft = Offset(x, y), size = Size(paso.coerceAtMost(size.width - x), paso.coerceAtMost(size.height - y)))
            }
            x += paso; col++
        }
        y += paso; fila++
    }
}

/**
 * Builds a content URI the camera app can write to; the file itself is not created here, only its
 * path.
 */
private fun crearUriFotoFirma(context: Context): Uri {
    // mkdirs does nothing harmful when the folder already exists, and each photo lands in
    // cacheDir/firmas.
    val dir = File(context.cacheDir, "firmas").apply { mkdirs() }
    // A random UUID gives every capture its own name, so an earlier photo is never overwritten.
    val archivo = File(dir, "firma_${UUID.randomUUID()}.jpg")
    // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority is
    // declared and its paths cover the cache "firmas" folder.
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", archivo)
}
