package com.jalritix.app.ui.firma

import android.graphics.Bitmap
import android.net.Uri

/**
 * Vista previa de la firma/sello elegida.
 */
data class PreviewFirma(
    val uri: Uri,
    val uriOriginal: Uri = uri,
    val bitmap: Bitmap? = null,
    val procesando: Boolean = true,
    val error: String? = null,
)
