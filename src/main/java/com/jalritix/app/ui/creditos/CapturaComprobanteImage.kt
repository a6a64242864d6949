/*
 * Shows the captured payment-receipt bitmap as a full-width image. The bitmap is converted on
 * every composition and scaled to fill the width.
 */
package com.jalritix.app.ui.creditos

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

internal class CapturaComprobanteImage(
    private val captura: Bitmap,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Image(
            bitmap = captura.asImageBitmap(),
            contentDescription = "Captura del comprobante de pago",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth,
        )
    }
}
