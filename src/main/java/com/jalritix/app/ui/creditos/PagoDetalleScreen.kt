/*
 * Shows the details of one reported payment, driven entirely by the view model's UI state. The
 * state drives which pieces appear: a spinner only on the first load, then a status summary card,
 * a banner for the status, and detail cards chosen by payment fields. It also shows a PDF receipt
 * card for verified payments and the attached screenshot. The receipt buttons call back into the
 * view model, which later places a file result in the state. A keyed effect then shares or saves
 * that PDF and reports it as consumed, so each result is handled once.
 */
package com.jalritix.app.ui.creditos

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.ui.components.AccionArchivo
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.InfoBanner
import com.jalritix.app.ui.components.SectionHeader
import com.jalritix.app.ui.components.ResumenAzulCard
import com.jalritix.app.ui.components.aMonedaBs
import com.jalritix.app.ui.components.aNumeroVe
import com.jalritix.app.ui.components.compartirArchivo
import com.jalritix.app.ui.components.fechaHora
import com.jalritix.app.ui.components.rememberGuardarArchivo
import com.jalritix.app.ui.theme.Amber100
import com.jalritix.app.ui.theme.Amber900
import com.jalritix.app.ui.theme.White

/**
 * Formats the amount by currency and method, returning an empty string when there is no amount so
 * callers can drop the row. The currency is checked before the method, so a payment in VES is
 * always shown in bolívares even if its method is usdt. For example, moneda "USD" with metodo
 * "usdt" gives the Venezuelan-formatted number followed by " USDT".
 */
private fun PagoReportado.montoPago(): String {
    val m = monto ?: return ""
    return when {
        moneda == "VES" -> m.aMonedaBs()
        // In the fallback string, the first dollar sign is a literal, because a dollar followed by
        // another dollar starts no template. Only the second one opens the ${} expression, so the
        // result is a dollar sign before the formatted number.
        metodo == "usdt" -> "${m.aNumeroVe()} USDT"
        else -> "$${m.aNumeroVe()}"
    }
}

/**
 * Detalle de un pago reportado.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PagoDetalleScreen(
    onBack: () -> Unit,
    model: PagoDetalleViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background are picked up on return.
    val state by model.uiState.collectAsStateWithLifecycle()

    // Comparte o guarda el PDF del comprobante cuando el VM lo entrega y luego
    // lo marca como consumido.
    val context = LocalContext.current
    // The saver is obtained on every composition, before any result exists, so it is already
    // available when a GUARDAR result arrives.
    val guardarPdf = rememberGuardarArchivo(mime = "application/pdf")
    state.archivoComprobante?.let { resultado ->
        LaunchedEffect(resultado) {
            when (resultado.accion) {
                AccionArchivo.COMPARTIR -> compartirArchivo(
                    context = context,
                    archivo = resultado.archivo,
                    mime = "application/pdf",
                    titulo = "Compartir comprobante de pago",
                )
                AccionArchivo.GUARDAR -> guardarPdf(resultado.archivo)
            }
            // Called only after the share or save call returns, so the view model can clear the
            // result and neither action is repeated.
            model.comprobanteConsumido()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Tu pago") },
                navigationIcon = { BotonAtras(onBack) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The load error is shown above everything else, even when an earlier payment is still
            // displayed.
            state.loadError?.let { ErrorBanner(it) }

            // The spinner replaces content only when nothing has loaded yet; a reload while a
            // payment is present keeps the old data visible.
            if (state.isLoading && state.pago == null) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator()
                }
            }

            state.pago?.let { pago ->
                TarjetaEstadoPago(state = state, pago = pago)

                // The when has no else branch, so "verificado" and any unknown status get no
                // banner here.
                when (pago.estado) {
                    "reportado" -> InfoBanner(
                        "Estamos verificando tu pago. Acreditaremos tus créditos el mismo día.",
                    )
                    "rechazado" -> {
                        // Blank or missing notes yield no reason. For example, notas "  " gives an
                        // empty suffix, and the message then goes straight from "rechazado." to
                        // the contact line.
                        val motivo = pago.notas?.takeIf { it.isNotBlank() }
                        val sufijo = if (motivo != null) " Motivo: $motivo" else ""
                        ErrorBanner(
                            "El pago fue rechazado.$sufijo Si crees que es un error, contáctanos.",
                        )
                    }
                }

                DatosDelPago(state = state, pago = pago)
                // Billing data appears only for payments that requested an invoice, and holder
                // data only for the pago_movil method.
                if (pago.conFactura) DatosFacturacion(pago = pago)
                if (pago.metodo == "pago_movil") TitularDelPago(pago = pago)

                // The receipt card appears only once the payment is verified, and its buttons are
                // disabled while a download is in progress.
                if (pago.estado == "verificado") {
                    ComprobantePagoCard(
                        descargando = state.descargandoComprobante,
                        error = state.comprobanteError,
                        onCompartir = model::compartirComprobante,
                        onGuardar = model::guardarComprobante,
                    )
                }

                // The screen only reads captura from the state and does not load it. While the
                // path is set but no bitmap has arrived, a placeholder text appears instead.
                if (pago.capturaPath != null) {
                    SectionHeader("Captura del pago")
                    // The let block ends in a Card call that returns Unit, which is not null, so
                    // the elvis placeholder runs only when captura is null.
                    state.captura?.let { captura ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            CapturaContenido(captura)
                        }
                    } ?: Text(
                        "Cargando la captura adjunta…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

@Composable
private fun TarjetaEstadoPago(state: PagoDetalleUiState, pago: PagoReportado) {
    ResumenAzulCard {
        Text(
            text = "Pago reportado",
            color = White.copy(alpha = 0.75f),
            style = MaterialTheme.typography.labelMedium,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without package data, the title falls back to "Paquete " plus the plan code.
            val nombre = state.paquete?.nombre ?: "Paquete ${pago.planCodigo}"
            Text(
                text = nombre,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = pago.montoPago(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
        }
        // The credits line needs package data, so it is omitted while paquete is null.
        state.paquete?.let { p ->
            Text(
                text = "${p.creditos} créditos · no vencen",
                color = White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only "verificado" and "rechazado" get theme colors; "reportado" and any other status
        // share the amber pair.
        val (container, content) = when (pago.estado) {
            "verificado" -> MaterialTheme.colorScheme.primaryContainer to
                MaterialTheme.colorScheme.onPrimaryContainer
            "rechazado" -> MaterialTheme.colorScheme.errorContainer to
                MaterialTheme.colorScheme.onErrorContainer
            else -> Amber100 to Amber900
        }
        Surface(
            modifier = Modifier.padding(top = 8.dp),
            shape = MaterialTheme.shapes.extraLarge,
            color = container,
            contentColor = content,
        ) {
            TarjetaEstadoPagoContenido(pago)
        }
    }
}

@Composable
private fun DatosDelPago(state: PagoDetalleUiState, pago: PagoReportado) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Datos del pago", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            FilaDetalle("Método", pago.metodo.etiquetaMetodo())
            FilaDetalle("Referencia", pago.referencia)
            // Rows whose formatted value is blank are skipped. This covers a missing amount, which
            // montoPago turns into "", and a date that fechaHora renders as blank.
            pago.montoPago().takeIf { it.isNotBlank() }?.let { FilaDetalle("Monto", it) }
            pago.createdAt.fechaHora().takeIf { it.isNotBlank() }?.let { FilaDetalle("Reportado", it) }
            val nombre = state.paquete?.nombre ?: pago.planCodigo
            FilaDetalle("Paquete", nombre)
            FilaDetalle("Factura fiscal", if (pago.conFactura) "Sí" else "No")

            // Notes are hidden for rejected payments because the rejection banner already shows
            // them as the reason.
            if (pago.estado != "rechazado") {
                pago.notas?.takeIf { it.isNotBlank() }?.let { FilaDetalle("Notas", it) }
            }

            // The no-invoice disclaimer appears in every payment without an invoice, whatever its
            // status.
            if (!pago.conFactura) {
                Text(
                    "Comprobante sin validez fiscal: no sirve para declarar, deducir ni retener IVA.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun DatosFacturacion(pago: PagoReportado) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "Datos de facturación",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // Each billing field is listed only when it is non-null, so a partly filled invoice
            // request shows just the fields it has.
            pago.facturaNombre?.let { FilaDetalle("Facturar a", it) }
            pago.facturaRif?.let { FilaDetalle("RIF", it) }
            pago.facturaDomicilio?.let { FilaDetalle("Domicilio fiscal", it) }

            // A present invoice number means the invoice was issued. Because that block ends in a
            // Text call returning Unit, the run branch executes only when facturaNumero is null.
            // That branch then chooses its notice by whether the payment is verified yet.
            pago.facturaNumero?.let { numero ->
                FilaDetalle("Factura N°", numero)
                pago.facturaEmitidaEn.fechaHora().takeIf { it.isNotBlank() }
                    ?.let { FilaDetalle("Emitida", it) }
                Text(
                    "Tu factura fiscal ya fue emitida y enviada a tu correo.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } ?: run {
                val aviso = if (pago.estado == "verificado") {
                    "La factura se preparará y se enviará a tu correo."
                } else {
                    "Recibirás la factura en tu correo una vez verifiquemos el pago."
                }
                Text(
                    aviso,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun ComprobantePagoCard(
    descargando: Boolean,
    error: String?,
    onCompartir: () -> Unit,
    onGuardar: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Comprobante de pago",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "Descarga el comprobante de tu pago en PDF.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The receipt error is shown above the buttons and stays until the state clears it.
            error?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both actions are disabled together while a download is running, so a second
                // request cannot start before the first ends.
                OutlinedButton(
                    onClick = onCompartir,
                    modifier = Modifier.weight(1f),
                    enabled = !descargando,
                ) { Text("Compartir") }
                Button(
                    onClick = onGuardar,
                    modifier = Modifier.weight(1f),
                    enabled = !descargando,
                ) {
                    // The save button's content receives the same download flag that disables the
                    // button.
                    BotonGuardarContenido(descargando = descargando)
                }
            }
        }
    }
}

@Composable
private fun TitularDelPago(pago: PagoReportado) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Titular del pago", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            pago.titularDocumento?.let { FilaDetalle("Cédula o RIF", it) }
            pago.titularTelefono?.let { FilaDetalle("Teléfono", it) }
            // The bank code is looked up in BANCOS_VENEZUELA, and the raw code is shown when no
            // entry matches, so an unknown bank still displays something.
            pago.titularBanco?.let { codigo ->
                val etiqueta = BANCOS_VENEZUELA.firstOrNull { it.codigo == codigo }?.etiqueta ?: codigo
                FilaDetalle("Banco", etiqueta)
            }
        }
    }
}

/**
 * Draws one label-value pair with the label on the left and the value pushed right with at least
 * 16dp between them, followed by a faint divider.
 */
@Composable
private fun FilaDetalle(etiqueta: String, valor: String) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(etiqueta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Text(
                valor,
                modifier = Modifier.padding(start = 16.dp),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        HorizontalDivider(
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
        )
    }
}

@Composable
private fun BotonAtras(onBack: () -> Unit) = PagoDetalleBackIconButton(onBack)()

@Composable
private fun ColumnScope.CapturaContenido(captura: Bitmap) =
    with(CapturaComprobanteImage(captura)) { invoke() }

@Composable
private fun TarjetaEstadoPagoContenido(pago: PagoReportado) = EtiquetaEstadoPagoText(pago)()

@Composable
private fun RowScope.BotonGuardarContenido(descargando: Boolean) =
    with(ComprobantePagoButtonContent(descargando)) { invoke() }
