package com.jalritix.app.ui.creditos

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.ui.components.AppTextField
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.PrimaryButton
import com.jalritix.app.ui.components.ResumenAzulCard
import com.jalritix.app.ui.components.SectionHeader
import com.jalritix.app.ui.components.aMonedaBs
import com.jalritix.app.ui.components.aNumeroVe
import com.jalritix.app.ui.theme.White
import java.math.BigDecimal

/** Tipos de documento del titular de un pago móvil. */
private val TIPOS_TITULAR = listOf("V", "E", "J")

/**
 * Compra de un paquete: el cliente elige método y factura, ve el total y dónde pagar, y reporta
 * el pago (titular, referencia, monto y captura) tras confirmarlo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VerificacionPagoScreen(
    onBack: () -> Unit,
    onPagoReportado: () -> Unit,
    model: VerificacionPagoViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(state.pagoReportado) { if (state.pagoReportado) onPagoReportado() }

    val capturaLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> if (uri != null) model.onCapturaChange(uri) }

    if (state.confirmandoReporte) {
        AlertDialog(
            onDismissRequest = model::descartarConfirmacion,
            confirmButton = { TextButton(onClick = model::confirmarReporte) { Text("Confirmar") } },
            dismissButton = { TextButton(onClick = model::descartarConfirmacion) { Text("Revisar") } },
            title = { Text("¿Reportar este pago?") },
            text = {
                Text(
                    "${state.metodo.etiquetaMetodo()} · Ref. ${state.referencia} · Monto ${state.monto}. " +
                        "Verificaremos el pago y acreditaremos tus créditos.",
                )
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Comprar créditos") },
                navigationIcon = { CreditosBackButton(onBack) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            state.loadError?.let { ErrorBanner(it) }
            if (state.isLoading && state.paquete == null) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator()
                }
            }
            val paquete = state.paquete
            if (paquete != null) {
                val enabled = !state.enviando

                ResumenAzulCard {
                    Text("Paquete", color = White.copy(alpha = 0.75f), style = MaterialTheme.typography.labelMedium)
                    Text(paquete.nombre, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                    Text("${paquete.creditos} créditos · $${paquete.precioUsd.aNumeroVe()}", color = White.copy(alpha = 0.85f))
                }

                SectionHeader("Método de pago")
                Opciones(state.metodosDisponibles, state.metodo, { it.etiquetaMetodo() }, model::onMetodoChange)

                SectionHeader("¿Necesitas factura fiscal?")
                Opciones(
                    listOf(true, false), state.conFactura, { if (it) "Sí, con factura" else "No" },
                    model::onConFacturaChange,
                )
                state.conFacturaError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                if (state.conFactura == true) {
                    AppTextField(
                        value = state.facturaNombre, onValueChange = model::onFacturaNombreChange,
                        label = "Nombre o razón social", error = state.facturaNombreError, enabled = enabled,
                    )
                    AppTextField(
                        value = state.facturaRif, onValueChange = model::onFacturaRifChange,
                        label = "RIF", error = state.facturaRifError, enabled = enabled,
                    )
                    AppTextField(
                        value = state.facturaDomicilio, onValueChange = model::onFacturaDomicilioChange,
                        label = "Domicilio fiscal", error = state.facturaDomicilioError, singleLine = false,
                        enabled = enabled,
                    )
                } else if (state.conFactura == false) {
                    Text(
                        "Comprobante sin validez fiscal: no sirve para declarar, deducir ni retener IVA.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                state.total?.let { total ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Fila("Precio", "$${total.base.aNumeroVe()}")
                            if (total.iva > BigDecimal.ZERO) Fila("IVA (16%)", "$${total.iva.aNumeroVe()}")
                            if (total.igtf > BigDecimal.ZERO) Fila("IGTF (3%)", "$${total.igtf.aNumeroVe()}")
                            Fila("Total", "$${total.totalUsd.aNumeroVe()}", negrita = true)
                            if (state.metodo == "pago_movil") {
                                val bs = state.montoBs(CalculoRetencion.hoyVenezuela())
                                if (bs != null) {
                                    Fila("Total en Bs", bs.aMonedaBs(), negrita = true)
                                    state.tasa?.let { Fila("Tasa BCV (${it.fecha})", it.tasa.aNumeroVe()) }
                                } else {
                                    Text(
                                        "No hay una tasa BCV vigente: indica el monto pagado en Bs.",
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                    }
                }

                state.configDelMetodo?.let { config ->
                    SectionHeader("Dónde pagar")
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(config.etiqueta, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                            config.datos.forEach { (clave, valor) ->
                                Fila(clave.replace('_', ' ').replaceFirstChar { it.uppercase() }, valor)
                            }
                        }
                    }
                }

                if (state.metodo == "pago_movil") {
                    SectionHeader("Titular del pago")
                    Opciones(TIPOS_TITULAR, state.titularTipo, { it }, model::onTitularTipoChange)
                    AppTextField(
                        value = state.titularDocumento, onValueChange = model::onTitularDocumentoChange,
                        label = "Cédula o RIF", keyboardType = KeyboardType.Number,
                        error = state.titularDocumentoError, enabled = enabled,
                    )
                    AppTextField(
                        value = state.titularTelefono, onValueChange = model::onTitularTelefonoChange,
                        label = "Teléfono afiliado", keyboardType = KeyboardType.Phone,
                        error = state.titularTelefonoError, enabled = enabled,
                    )
                    BancoDropdown(state.titularBanco, state.titularBancoError, enabled, model::onTitularBancoChange)
                }

                SectionHeader("Comprobante")
                AppTextField(
                    value = state.referencia, onValueChange = model::onReferenciaChange,
                    label = "Número de referencia", enabled = enabled,
                )
                val moneda = when (state.metodo) { "pago_movil" -> "Bs"; "usdt" -> "USDT"; else -> "USD" }
                AppTextField(
                    value = state.monto, onValueChange = model::onMontoChange,
                    label = "Monto pagado ($moneda)", keyboardType = KeyboardType.Decimal, enabled = enabled,
                )
                OutlinedButton(
                    onClick = {
                        capturaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                ) { Text(if (state.capturaUri == null) "Adjuntar captura del pago" else "Cambiar captura") }
                if (state.capturaUri != null) Text("Captura adjunta.", style = MaterialTheme.typography.bodySmall)

                state.reporteError?.let { ErrorBanner(it) }
                PrimaryButton(
                    text = "Reportar pago",
                    onClick = model::reportarPago,
                    isLoading = state.enviando,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }
}

/** Fila de segmentos de opción única; `seleccion` null no marca ninguna. */
@Composable
private fun <T> Opciones(opciones: List<T>, seleccion: T?, etiqueta: (T) -> String, onSeleccion: (T) -> Unit) {
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        opciones.forEachIndexed { index, opcion ->
            SegmentedButton(
                selected = opcion == seleccion,
                onClick = { onSeleccion(opcion) },
                shape = SegmentedButtonDefaults.itemShape(index, opciones.size),
                label = { Text(etiqueta(opcion)) },
            )
        }
    }
}

@Composable
private fun Fila(etiqueta: String, valor: String, negrita: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(etiqueta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(
            valor,
            modifier = Modifier.padding(start = 16.dp),
            fontWeight = if (negrita) FontWeight.Bold else FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Banco desde el que se hizo el pago móvil, del catálogo [BANCOS_VENEZUELA]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BancoDropdown(codigo: String, error: String?, enabled: Boolean, onSeleccion: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { if (enabled) expanded = !expanded }) {
        OutlinedTextField(
            value = BANCOS_VENEZUELA.firstOrNull { it.codigo == codigo }?.etiqueta.orEmpty(),
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
            enabled = enabled,
            readOnly = true,
            label = { Text("Banco de origen") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            isError = error != null,
            supportingText = error?.let { { Text(it) } },
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            BANCOS_VENEZUELA.forEach { banco ->
                DropdownMenuItem(
                    text = { Text(banco.etiqueta) },
                    onClick = {
                        onSeleccion(banco.codigo)
                        expanded = false
                    },
                )
            }
        }
    }
}
