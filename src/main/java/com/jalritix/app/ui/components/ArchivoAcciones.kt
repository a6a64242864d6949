package com.jalritix.app.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lanza el selector del sistema para compartir [texto] como texto plano.
 */
internal fun compartirTexto(context: Context, texto: String, titulo: String) {
  val sendIntent = Intent(Intent.ACTION_SEND).apply {
    type = "text/plain"
    putExtra(Intent.EXTRA_TEXT, texto)
  }
  context.startActivity(Intent.createChooser(sendIntent, titulo))
}

/**
 * Lanza el selector del sistema con [archivo] como adjunto (`EXTRA_STREAM`), expuesto
 * mediante el FileProvider de la app y con permiso de lectura para la app receptora.
 */
internal fun compartirArchivo(context: Context, archivo: File, mime: String, titulo: String) {
  // The authority must match the FileProvider declared as "<package>.fileprovider". The file must
  // also lie inside its configured paths, or getUriForFile throws.
  val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", archivo)
  val sendIntent = Intent(Intent.ACTION_SEND).apply {
    type = mime
    putExtra(Intent.EXTRA_STREAM, uri)
    // Without this grant, the receiving app cannot open the content URI.
    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
  }
  context.startActivity(Intent.createChooser(sendIntent, titulo))
}

/**
 * Devuelve una función "guardar" que abre el selector nativo SAF ([ActivityResultContracts.CreateDocument])
 * y copia el [File] recibido al URI elegido por el usuario. Cancelar no copia nada; si la
 * copia falla, se elimina el documento que SAF ya creó.
 */
@Composable
internal fun rememberGuardarArchivo(mime: String): (File) -> Unit {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  val archivoPendiente = remember { mutableStateOf<File?>(null) }
  val contract = ActivityResultContracts.CreateDocument(mime)
  val descargar = remember(scope, context) {
    { uri: Uri? ->
      val pendiente = archivoPendiente.value
      // Clearing the pending file before checking the URI means a cancelled picker does not leave
      // a stale file for the next save.
      archivoPendiente.value = null
      if (uri != null && pendiente != null) {
        scope.launch {
          val guardado = withContext(Dispatchers.IO) {
            val resultado = runCatching {
              val out = context.contentResolver.openOutputStream(uri)
                ?: error("Sin acceso al destino elegido.")
              out.use { salida ->
                pendiente.inputStream().use { entrada -> entrada.copyTo(salida) }
              }
            }
            if (resultado.isFailure) {
              // Copia fallida (p. ej. sin espacio): borrar el documento en vez de dejarlo a medias.
              runCatching { DocumentsContract.deleteDocument(context.contentResolver, uri) }
            }
            resultado.isSuccess
          }
          // This runs back on the composition scope after the IO work, so the Toast is not shown
          // from the IO thread.
          Toast.makeText(
            context,
            if (guardado) "Guardado: ${pendiente.name}" else "No se pudo guardar el archivo.",
            Toast.LENGTH_LONG
          ).show()
        }
      }
    }
  }
  val launcher = rememberLauncherForActivityResult(contract, descargar)
  return remember(launcher) {
    { archivo: File ->
      // El nombre del archivo se sugiere como nombre del documento a crear.
      archivoPendiente.value = archivo
      launcher.launch(archivo.name)
    }
  }
}
