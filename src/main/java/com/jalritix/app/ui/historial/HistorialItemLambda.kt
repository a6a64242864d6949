/*
 * Captures every argument needed to draw one history list item, including callbacks and two flag
 * ints, so historialItemContent receives identical values on each call.
 */
package com.jalritix.app.ui.historial

import androidx.compose.runtime.Composer
import com.jalritix.app.domain.model.RetencionHistorial
import java.time.LocalDate

// Re-invokes the item content with the captured arguments when it has to be recomposed.
internal class HistorialItemLambda(
    val item: RetencionHistorial,
    val isSeleccionado: Boolean,
    val puedeAnular: Boolean,
    val fecha: LocalDate,
    val numero: String,
    val serie: String,
    val isExpandido: Boolean,
    val subtitulo: String,
    val onSeleccionar: (String) -> Unit,
    val onToggle: () -> Unit,
    val onMotivo: (String) -> Unit,
    val onAnular: () -> Unit,
    val onCerrar: () -> Unit,
    val onDetalle: () -> Unit,
    val onExportar: () -> Unit,
    val onCargarMas: () -> Unit,
    val flags: Int,
    val flags1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Passes the captured values and both flag ints unchanged, then the Composer and Int received
     * here last; the order must match historialItemContent's parameters.
     */
    override fun invoke(p1: Composer, p2: Int) {
        historialItemContent(item, isSeleccionado, puedeAnular, fecha, numero, serie, isExpandido, subtitulo, onSeleccionar, onToggle, onMotivo, onAnular, onCerrar, onDetalle, onExportar, onCargarMas, flags, flags1, p1, p2)
    }
}
