package com.jalritix.app.ui.historial

import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.model.ComprobanteEmitido
import com.jalritix.app.domain.model.ExportacionTxt
import com.jalritix.app.domain.model.Proveedor
import com.jalritix.app.domain.model.RetencionHistorial
import com.jalritix.app.ui.components.ArchivoAccion
import java.time.LocalDate

/**
 * Estado de `/historial`: timeline de retenciones agrupada por
 * periodo + exportación TXT del periodo cerrado.
 */
data class HistorialUiState(
    val isLoading: Boolean = true,
    /** `empresa_id` del usuario; gate de renderizado. */
    val empresaId: String? = null,
    /** Error de carga de empresa, distinto del estado vacío. */
    val errorEmpresa: String? = null,

    // ── Timeline ───────────────────────────────────────────────────────────
    val items: List<RetencionHistorial> = emptyList(),
    val cargandoMas: Boolean = false,
    val finDeLista: Boolean = false,
    val error: String? = null,

    // ── Filtros aplicados ──────────────────────────────────────────────────
    val periodo: String? = CalculoRetencion.periodo(LocalDate.now()),
    val quincena: Int? = null,
    val estado: String? = null,
    val proveedorId: String? = null,
    /** Texto de búsqueda por número de comprobante. */
    val busqueda: String = "",

    /** Catálogo de proveedores para el selector de filtro. */
    val proveedores: List<Proveedor> = emptyList(),

    /** El usuario autenticado es admin de su empresa: gate de los controles de gestión. */
    val esAdmin: Boolean = false,

    // ── Detalle ────────────────────────────────────────────────────────────
    val seleccion: RetencionHistorial? = null,

    // ── Emisión ────────────────────────────────────────────────────────────
    val emisionAbierta: Boolean = false,
    /** IVA del cálculo de la retención. */
    val emisionMonto: Double = 0.0,
    val emisionRetencionId: String? = null,
    val emisionFecha: LocalDate = CalculoRetencion.hoyVenezuela(),
    val emisionError: String? = null,
    /** Número de secuencia mostrado/editable. */
    val emisionNumero: String = "",
    /** El número no se pudo autoasignar y el usuario debe tipearlo. */
    val emisionNumeroEditable: Boolean = false,
    /** Aviso del número mínimo sugerido. */
    val emisionNumeroMinimo: String? = null,
    val emitiendo: Boolean = false,
    val comprobante: ComprobanteEmitido? = null,
    val errorComprobante: String? = null,
    /** Sin créditos para emitir. */
    val creditosAgotados: Boolean = false,

    // ── PDF (descarga bajo demanda) ────────────────────────────────────────
    val descargandoPdf: Boolean = false,
    /** Archivo del comprobante ya descargado. */
    val archivoPdf: ArchivoAccion? = null,

    // ── Anulación ──────────────────────────────────────────────────────────
    val anularAbierto: Boolean = false,
    val motivo: String = "",
    val anulando: Boolean = false,
    val motivoError: String? = null,
    /** Se anuló un comprobante ya DECLARADO. */
    val anularRequiereConfirmacion: Boolean = false,
    /** Toast post-anulación. */
    val anularDeclaradaEn: String? = null,

    // ── Declaración SENIAT ────────────────────────────────────────────────
    /** Toast transitorio "Declarada en SENIAT: …". */
    val declaracion: String? = null,
    val marcarDeclaradaAbierto: Boolean = false,
    val marcandoDeclarada: Boolean = false,
    val declaracionError: String? = null,

    // ── Exportación TXT ────────────────────────────────────────────────────
    val exportando: Boolean = false,
    val exportacion: ExportacionTxt? = null,
    val exportError: String? = null,
    /** Archivo del TXT ya generado listo para Compartir. */
    val archivoTxt: ArchivoAccion? = null,
) {
    /** El TXT se filtra por período + quincena: sin ambos, no se puede generar. */
    val puedeExportar: Boolean get() = periodo != null && quincena != null && !exportando
}
