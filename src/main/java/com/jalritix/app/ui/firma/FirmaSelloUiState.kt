package com.jalritix.app.ui.firma

import android.graphics.Bitmap

/** Estado de la pantalla de firma y sello. */
data class FirmaSelloUiState(
    val isLoading: Boolean = true,
    val esAdmin: Boolean = false,
    val error: String? = null,
    val imagenBitmap: Bitmap? = null,
    val imagenPendiente: Boolean = false,
    val imagenConfigurada: Boolean = false,
    val preview: PreviewFirma? = null,
    val guardando: Boolean = false,
    val guardadoOk: Boolean = false,
)
