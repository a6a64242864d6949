/*
 * Shows a full-screen welcome dialog that walks through a fixed list of pages, with a swipeable
 * pager, one dot per page and a bottom button that advances or finishes. PAGINAS_TUTORIAL is the
 * single source for the page count. It sets the pager size, the number of dots and the last-page
 * check, so adding or removing an entry updates all three. The dialog ignores back presses and
 * outside taps. The only ways out are the skip button and the button on the last page, and both
 * call onFinish. The dialog stays visible until the caller removes it from composition.
 */
package com.jalritix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.WavingHand
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/** Páginas del tutorial, en el orden de uso de la app. */
private val PAGINAS_TUTORIAL = listOf(
    PaginaTutorial(
        Icons.Filled.WavingHand, "Bienvenido a JalriTix",
        "Emite tus comprobantes de retención de IVA desde el teléfono, con los datos de tu empresa."
    ),
    PaginaTutorial(
        Icons.Filled.AddCircle, "Nueva retención",
        "Registra la factura del proveedor y la app calcula la retención y genera el comprobante en PDF."
    ),
    PaginaTutorial(
        Icons.Filled.History, "Historial y TXT",
        "Consulta tus retenciones, emite las pendientes y exporta el TXT de la quincena para declarar."
    ),
    PaginaTutorial(
        Icons.Filled.AccountBalanceWallet, "Créditos",
        "Cada comprobante usa un crédito. Revisa tu saldo y recarga un paquete cuando lo necesites."
    ),
)

/**
 * Tutorial de bienvenida a pantalla completa sobre Inicio. "Saltar" y "Empezar" (última página)
 * llaman a [onFinish]; atrás no lo cierra.
 */
@Composable
fun TutorialBienvenida(onFinish: () -> Unit) {
    // The page-count lambda reads the list size, so the pager always has exactly as many pages as
    // PAGINAS_TUTORIAL.
    val pager = rememberPagerState { PAGINAS_TUTORIAL.size }
    // This scope is bound to the composition, so a scroll animation started from a click is
    // cancelled if the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // The empty onDismissRequest, together with dismissOnBackPress and dismissOnClickOutside set
    // to false, leaves no system way to close the dialog. usePlatformDefaultWidth = false lets the
    // Surface below cover the whole screen instead of the default dialog width.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.fillMaxSize().padding(24.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onFinish) { Text("Saltar") }
                }
                // weight(1f) gives the pager all the height left over after the skip row, the dots
                // and the button. pagina is the page index from 0 to size - 1 and is used directly
                // to index the list.
                HorizontalPager(pager, Modifier.weight(1f)) { pagina ->
                    PaginaTutorialContenido(PAGINAS_TUTORIAL[pagina])
                }
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
                ) {
                    // The dot whose index equals pager.currentPage is drawn in the primary color
                    // and the rest in outlineVariant. Because currentPage is the page closest to
                    // the current scroll position, the highlighted dot can change during a swipe.
                    repeat(PAGINAS_TUTORIAL.size) { i ->
                        val color = if (i == pager.currentPage) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.outlineVariant
                        Box(Modifier.size(8.dp).background(color, CircleShape))
                    }
                }
                // This is recomputed on every recomposition because it reads currentPage. With
                // four pages lastIndex is 3: on pages 0 to 2 the button animates to currentPage +
                // 1, which never goes past 3, and on page 3 it reads "Empezar" and calls onFinish
                // instead.
                val ultima = pager.currentPage == PAGINAS_TUTORIAL.lastIndex
                Button(
                    onClick = { if (ultima) onFinish() else scope.launch { pager.animateScrollToPage(pager.currentPage + 1) } },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(if (ultima) "Empezar" else "Siguiente") }
            }
        }
    }
}

@Composable
private fun PaginaTutorialContenido(pagina: PaginaTutorial) {
    // The page content is centered vertically and horizontally inside the full size the pager
    // gives each page.
    Column(
        Modifier.fillMaxSize().padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is optional. When it is null only the title and description show. It has no
        // content description because the title text follows it.
        pagina.icono?.let {
            Icon(it, contentDescription = null, Modifier.size(72.dp), tint = MaterialTheme.colorScheme.primary)
        }
        Text(pagina.titulo, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 24.dp))
        Text(pagina.descripcion, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 12.dp))
    }
}
