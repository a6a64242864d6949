package com.jalritix.app.ui.retencion

import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.model.ComprobanteEmitido
import com.jalritix.app.domain.model.Empresa
import com.jalritix.app.domain.model.Factura
import com.jalritix.app.domain.model.Proveedor
import com.jalritix.app.ui.components.ArchivoAccion
import java.time.LocalDate

/**
 * Immutable screen state. Amounts are kept as the raw text the user typed, and every derived value
 * below is a getter that is recomputed from the current fields on each read, never stored. The
 * default `fecha` comes from the device clock, while `fechaEmision` comes from
 * CalculoRetencion.hoyVenezuela().
 */
data class RetencionFormUiState(
    val isLoadingProveedores: Boolean = true,
    val empresaId: String? = null,
    /** Empresa activa. */
    val empresaActiva: Empresa? = null,
    val loadError: String? = null,

    // ── Dualidad Clase A ────────────────────────────────────────────────────
    /** Lectura pendiente de validar el receptor. */
    val lecturaPendienteReceptor: LecturaAjena? = null,

    // ── Nota de débito/crédito ──────────────────────────────────────────────
    /** "factura" (por defecto) o un tipo de nota, p. ej. "nota_credito". */
    val tipoDocumento: String = "factura",
    /** Nº de la factura afectada leído del OCR (imagen). Vacío en flujo manual. */
    val numeroAfectadaLeido: String = "",
    /** El tipo de documento detectado en la lectura no coincide con el elegido. */
    val hayDiscrepanciaTipo: Boolean = false,

    // Asociación con la factura afectada
    val busquedaFacturaAfectada: String = "",
    val cargandoFacturas: Boolean = false,
    val facturas: List<Factura> = emptyList(),
    /** Se completó al menos una búsqueda (distingue "sin resultados" de "sin filtro"). */
    val sinFacturasAfectables: Boolean = false,
    /** Factura afectada elegida. */
    val facturaAfectada: Factura? = null,
    /** Monto ISLR y su concepto. */
    val montoIslr: String = "",
    val concepto: String = "",

    // Captura (OCR)
    val mostrarCaptura: Boolean = true,
    val mostrarTourConsejos: Boolean = false,
    val leyendoFactura: Boolean = false,
    val avisoLectura: String? = null,
    /** Segundos restantes del cooldown (0 = libre). */
    val cooldownSegundos: Int = 0,
    // Ruta local de la imagen (null si no hay foto).
    val imagenPath: String? = null,

    // Proveedor (sujeto retenido)
    val proveedores: List<Proveedor> = emptyList(),
    val proveedorSeleccionadoId: String? = null,

    // Factura origen
    val numeroFactura: String = "",
    /** Número de control de la factura. */
    val numeroControl: String = "",
    val fecha: LocalDate = LocalDate.now(),
    // Texto crudo de los montos: se conserva tal cual lo digita el usuario. El parseo
    // a Double se hace al calcular vía toDoubleOrZero.
    val baseExenta: String = "",
    val baseGravada: String = "",
    /** Tasa de IVA capturada/leída (16 por defecto). */
    val alicuotaIva: String = "16",
    val montoIva: String = "",
    val montoIgtf: String = "",
    val totalFactura: String = "",
    /** Porcentaje de retención (75 por defecto). */
    val porcentajeRetencion: String = "75",
    /** Fecha de emisión del comprobante. Por defecto, hoy (Venezuela).
       Independiente de `fecha` (fecha de la factura). */
    val fechaEmision: LocalDate = CalculoRetencion.hoyVenezuela(),

    // No. de comprobante
    val numeroComprobante: String = "",
    /** true si el No. de comprobante es editable. */
    val numeroComprobanteEditable: Boolean = false,
    /** Mayor numero ya emitido el mismo mes cuando `numeroComprobanteEditable=false`. */
    val numeroComprobanteMinimo: String? = null,

    // Crear proveedor en línea
    val mostrarCrearProveedor: Boolean = false,
    val creandoProveedor: Boolean = false,
    val provRif: String = "",
    val provNombre: String = "",
    val provTipo: String = "",
    val provDireccion: String = "",
    val provError: String? = null,

    // Guardado secundario (sin emitir)
    val guardando: Boolean = false,
    val guardarError: String? = null,
    val ivaRetenidoIndicativo: Double? = null,
    val retencionExentaGuardada: Boolean = false,

    // Emisión del comprobante
    val emitiendo: Boolean = false,
    val comprobante: ComprobanteEmitido? = null,
    val emisionError: String? = null,
    /** id de la retención del borrador/guardada. */
    val retencionPendienteId: String? = null,

    // Descarga del PDF/ZIP.
    val descargandoPdf: Boolean = false,
    /** PDF (o ZIP con soporte) listo para compartir. */
    val archivoListo: ArchivoAccion? = null,
    /** Firma/sello sin subir → aviso no bloqueante. */
    val enfasisFirmaSello: Boolean = false,
    /** El usuario cerró el aviso de falta de firma/sello en esta sesión. */
    val avisoFirmaSelloDescartado: Boolean = false,
    /** Sin créditos para emitir. */
    val sinCredito: Boolean = false,
) {

    /** Aviso de quincena según la fecha del documento y la factura afectada. Solo notas. */
    val avisoQuincenaNota: String? get() = if (esNota) validarQuincenaNota(fecha, facturaAfectada) else null

    /** Aviso suave hasta que el usuario sube firma/sello o lo descarta. */
    val mostrarAvisoFirmaSello: Boolean get() = enfasisFirmaSello && !avisoFirmaSelloDescartado

    // Any value other than exactly "factura" counts as a note, including an empty string or
    // "Factura" with different casing. This flag alone decides whether avisoQuincenaNota is
    // computed.
    val esNota: Boolean get() = tipoDocumento != "factura"
    // Matches only the exact "nota_credito". Other note types are esNota but not esNotaCredito.
    val esNotaCredito: Boolean get() = tipoDocumento == "nota_credito"
    /** Nombre del documento en copy. */
    val nombreDocumento: String get() = nombreDocumento(tipoDocumento)

    // Takes montoIva as typed rather than a value derived from the bases. With the default
    // porcentajeRetencion, a montoIva of "1000" is passed as 1000.0 and 75.0.
    val ivaRetenido: Double get() =
        CalculoRetencion.ivaRetenido(montoIva.toDoubleOrZero(), porcentajeRetencion.toDoubleOrZero())

    // Built only from the components and never from totalFactura, so it can be shown next to the
    // typed total.
    val totalCalculado: Double
        get() = CalculoRetencion.totalCalculado(
            baseExenta.toDoubleOrZero(), baseGravada.toDoubleOrZero(),
            montoIva.toDoubleOrZero(), montoIgtf.toDoubleOrZero(),
        )

    val cuadra: Boolean
        get() = CalculoRetencion.cuadra(
            totalFactura.toDoubleOrZero(), baseExenta.toDoubleOrZero(),
            baseGravada.toDoubleOrZero(), montoIva.toDoubleOrZero(), montoIgtf.toDoubleOrZero(),
        )

    /** Factura toda exenta: total y base exenta > 0, sin base gravada ni IVA. */
    val esFacturaExenta: Boolean
        get() = totalFactura.toDoubleOrZero() > 0.0 &&
            baseExenta.toDoubleOrZero() > 0.0 &&
            baseGravada.toDoubleOrZero() <= 0.0 &&
            montoIva.toDoubleOrZero() <= 0.0
}
