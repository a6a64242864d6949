/*
 * Holds the whole payment detail screen state in one immutable value. It starts as loading with
 * nothing set, and load errors are kept apart from receipt errors.
 */
package com.jalritix.app.ui.creditos

import android.graphics.Bitmap
import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.domain.model.PaqueteCreditos
import com.jalritix.app.ui.components.ArchivoAccion

data class PagoDetalleUiState(
    val isLoading: Boolean = true,
    val pago: PagoReportado? = null,
    val paquete: PaqueteCreditos? = null,
    val captura: Bitmap? = null,
    val loadError: String? = null,
    val descargandoComprobante: Boolean = false,
    val archivoComprobante: ArchivoAccion? = null,
    val comprobanteError: String? = null,
)
