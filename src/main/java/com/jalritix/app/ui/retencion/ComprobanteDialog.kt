/*
 * Renders a modal dialog that reports the outcome of issuing a receipt for a saved retention,
 * driven entirely by the caller's state parameters. Exactly one of three bodies appears, chosen in
 * order by emitiendo, then a non-null comprobante, then a fallback failure view. While emitiendo
 * is true the dialog cannot be dismissed and its buttons are disabled. Every action is a callback,
 * so the caller owns all state changes. The same onReintentar is wired to both the PDF retry and
 * the emission retry, so the caller must tell them apart from its own state.
 */
package com.jalritix.app.ui.retencion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalritix.app.domain.model.ComprobanteEmitido
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.aMonedaBs

@Composable
fun ComprobanteDialog(
    iva: Double,
    emitiendo: Boolean,
    comprobante: ComprobanteEmitido?,
    emisionError: String?,
    descargandoPdf: Boolean,
    onReintentar: () -> Unit,
    onCompartir: () -> Unit,
    onGuardar: () -> Unit,
    onCerrar: () -> Unit,
    onNueva: (() -> Unit)? = null
) {
    // Back presses and outside taps are ignored while emitiendo is true, matching the disabled
    // Cerrar button, so the dialog stays open until issuance finishes.
    AlertDialog(
        onDismissRequest = { if (!emitiendo) onCerrar() },
        title = {
            Text(
                when {
                    // Branch order matters: if emitiendo and comprobante are both set, the
                    // in-progress title wins. The body's when uses the same order, so the title
                    // and body always agree.
                    emitiendo -> "Emitiendo comprobante…"
                    comprobante != null -> "Comprobante emitido"
                    else -> "Retención guardada"
                }
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The retained amount is shown in every state, formatted by aMonedaBs.
                Text("IVA retenido: ${iva.aMonedaBs()}")
                when {
                    emitiendo -> Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.padding(end = 12.dp))
                        Text("Asignando el número de comprobante…")
                    }
                    comprobante != null -> {
                        Text(
                            "N° ${comprobante.numeroComprobante}",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold
                        )
                        // Sharing and saving need both the flag and a non-null path. If either is
                        // missing, the retry view below appears instead, even though the receipt
                        // number is already assigned.
                        if (comprobante.pdfGenerado && comprobante.pdfPath != null) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Both buttons take weight 1f so they split the row evenly. Both
                                // are disabled while descargandoPdf is true, so a second share or
                                // save cannot start during a download.
                                OutlinedButton(
                                    enabled = !descargandoPdf,
                                    onClick = onCompartir,
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                                    modifier = Modifier.weight(1f)
                                ) { Text("Compartir") }
                                OutlinedButton(
                                    enabled = !descargandoPdf,
                                    onClick = onGuardar,
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                                    modifier = Modifier.weight(1f)
                                ) { Text("Guardar") }
                            }
                            // This hint only appears alongside the disabled buttons, never in the
                            // retry view.
                            if (descargandoPdf) {
                                Text("Preparando PDF…", style = MaterialTheme.typography.bodySmall)
                            }
                        } else {
                            ErrorBanner("El PDF no se pudo generar. El número ya quedó asignado.")
                            OutlinedButton(onClick = onReintentar, modifier = Modifier.fillMaxWidth()) {
                                Text("Reintentar generación del PDF")
                            }
                        }
                        // Any emisionError is still shown after a successful issuance, below the
                        // PDF section, so a later failure such as a PDF retry error stays visible.
                        emisionError?.let { ErrorBanner(it) }
                    }
                    else -> {
                        // With no comprobante and emitiendo false, the caller's error text is used
                        // when present; otherwise a default message is shown.
                        ErrorBanner(
                            emisionError ?: "No se pudo emitir el comprobante. La retención quedó guardada."
                        )
                        OutlinedButton(onClick = onReintentar, modifier = Modifier.fillMaxWidth()) {
                            Text("Reintentar emisión")
                        }
                    }
                }
            }
        },
        confirmButton = {
            if (onNueva != null) TextButton(onClick = onNueva, enabled = !emitiendo) { Text("Nueva retención") }
        },
        dismissButton = {
            TextButton(onClick = onCerrar, enabled = !emitiendo) { Text("Cerrar") }
        }
    )
}
