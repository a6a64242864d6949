package com.jalritix.app.ui.creditos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.domain.model.PaqueteCreditos
import com.jalritix.app.ui.components.ErrorBanner
import com.jalritix.app.ui.components.ResumenAzulCard
import com.jalritix.app.ui.components.SectionHeader
import com.jalritix.app.ui.components.aNumeroVe
import com.jalritix.app.ui.theme.Amber100
import com.jalritix.app.ui.theme.Amber900
import kotlinx.coroutines.launch

/** Nombre legible de un método de pago; un método desconocido se muestra tal cual. */
internal fun String.etiquetaMetodo(): String = when (this) {
    "pago_movil" -> "Pago móvil"
    "transferencia" -> "Transferencia"
    "usdt" -> "USDT"
    else -> this
}

/** Nombre legible del estado de un pago reportado; un estado desconocido se muestra tal cual. */
internal fun etiquetaEstadoPago(estado: String): String = when (estado) {
    "reportado" -> "En verificación"
    "verificado" -> "Verificado"
    "rechazado" -> "Rechazado"
    else -> estado
}

/** Destaque de cada paquete: [Destaque.AHORRO] para el de mayor ahorro, si alguno ahorra. */
internal fun CreditosUiState.destaques(): Map<String, Destaque> {
    val mejor = paquetes.filter { ahorroUsd(it) != null }.maxByOrNull { ahorroUsd(it)!! }
    return paquetes.associate { it.codigo to if (it == mejor) Destaque.AHORRO else Destaque.NINGUNO }
}

/**
 * Créditos de la empresa activa: saldo, paquetes a la venta e historial de compras. Se recarga
 * cada vez que la pantalla vuelve al frente (p. ej. tras reportar un pago).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreditosScreen(
    onBack: () -> Unit,
    onAdquirirPlan: (codigoPaquete: String) -> Unit,
    onVerDetalle: (pagoId: String) -> Unit,
    showSuccessMessage: Boolean,
    onSuccessMessageConsumed: () -> Unit,
    model: CreditosViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val snackbarState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.cargar()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    // The flag is consumed at once; the snackbar runs in the screen's scope so the restart of
    // this effect does not cancel it.
    LaunchedEffect(showSuccessMessage) {
        if (showSuccessMessage) {
            onSuccessMessageConsumed()
            scope.launch {
                snackbarState.showSnackbar("Pago reportado. Lo verificaremos y acreditaremos tus créditos.")
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Créditos") },
                navigationIcon = { CreditosBackButton(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarState) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            state.loadError?.let { ErrorBanner(it) }
            if (state.isLoading && state.saldo == null) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator()
                }
            }
            state.saldo?.let { saldo -> ResumenAzulCard { ResumenAzulContent(saldo) } }

            if (state.paquetes.isNotEmpty()) SectionHeader("Paquetes")
            val destaques = state.destaques()
            state.paquetes.forEach { paquete ->
                PaqueteCard(
                    paquete = paquete,
                    ahorro = state.ahorroUsd(paquete),
                    destaque = destaques[paquete.codigo] ?: Destaque.NINGUNO,
                    onComprar = { onAdquirirPlan(paquete.codigo) },
                )
            }

            SectionHeader("Historial de compras")
            if (state.pagos.isEmpty()) {
                Text(
                    "Aún no has comprado créditos.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            state.pagos.forEach { pago ->
                val nombre = state.paquetes.firstOrNull { it.codigo == pago.planCodigo }?.nombre
                PagoCard(pago = pago, nombre = nombre ?: pago.planCodigo, onClick = { onVerDetalle(pago.id) })
            }
        }
    }
}

@Composable
private fun PaqueteCard(paquete: PaqueteCreditos, ahorro: Double?, destaque: Destaque, onComprar: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            if (destaque != Destaque.NINGUNO) {
                Surface(shape = MaterialTheme.shapes.extraLarge, color = Amber100, contentColor = Amber900) {
                    PaqueteBadge(destaque)
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    paquete.nombre,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Text("$${paquete.precioUsd.aNumeroVe()}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            Text(
                "${paquete.creditos} créditos · $${paquete.precioPorCredito.aNumeroVe()} por crédito",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            ahorro?.let {
                Text("Ahorras $${it.aNumeroVe()}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
            }
            Button(onClick = onComprar, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text("Comprar ${paquete.nombre}")
            }
        }
    }
}

@Composable
private fun PagoCard(pago: PagoReportado, nombre: String, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(nombre, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(
                    "${pago.metodo.etiquetaMetodo()} · Ref. ${pago.referencia}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            val (fondo, texto) = when (pago.estado) {
                "verificado" -> MaterialTheme.colorScheme.primaryContainer to MaterialTheme.colorScheme.onPrimaryContainer
                "rechazado" -> MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
                else -> Amber100 to Amber900
            }
            Surface(shape = MaterialTheme.shapes.extraLarge, color = fondo, contentColor = texto) {
                PillLabel(etiquetaEstadoPago(pago.estado))
            }
        }
    }
}
