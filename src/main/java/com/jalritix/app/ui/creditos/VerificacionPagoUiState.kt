package com.jalritix.app.ui.creditos

import android.net.Uri
import com.jalritix.app.domain.calc.CalculoTotalPaquete
import com.jalritix.app.domain.calc.ConversionBs
import com.jalritix.app.domain.calc.TotalPaquete
import com.jalritix.app.domain.model.ConfigPago
import com.jalritix.app.domain.model.PaqueteCreditos
import com.jalritix.app.domain.model.TasaBcv
import java.math.BigDecimal
import java.time.LocalDate

/**
 * Estado de la verificación de un pago de créditos.
 */
data class VerificacionPagoUiState(
    val isLoading: Boolean = true,
    val empresaId: String = "",
    val paquete: PaqueteCreditos? = null,
    val configPagos: List<ConfigPago> = emptyList(),
    val esAdmin: Boolean = false,
    val tasa: TasaBcv? = null,
    val loadError: String? = null,

    // --- Método de pago (uno a la vez) ---
    val metodo: String = "pago_movil",

    // --- Factura ---
    /** null = el cliente aún no elige; true/false = elegido. */
    val conFactura: Boolean? = null,
    val conFacturaError: String? = null,
    val facturaNombre: String = "",
    val facturaRif: String = "",
    val facturaDomicilio: String = "",
    val facturaNombreError: String? = null,
    val facturaRifError: String? = null,
    val facturaDomicilioError: String? = null,

    // --- Titular que pagó ---
    val titularTipo: String = "V",
    val titularDocumento: String = "",
    val titularTelefono: String = "",
    val titularBanco: String = "",
    val titularDocumentoError: String? = null,
    val titularTelefonoError: String? = null,
    val titularBancoError: String? = null,

    // --- Comprobante ---
    val referencia: String = "",
    /** Monto pagado. */
    val monto: String = "",
    val montoEditado: Boolean = false,
    /** URI de la imagen del comprobante; nula = aún sin captura. */
    val capturaUri: Uri? = null,
    val confirmandoReporte: Boolean = false,

    val enviando: Boolean = false,
    val reporteError: String? = null,
    val pagoReportado: Boolean = false,
) {
    /** Monto a pagar en USD según el método y la factura elegidos; null si falta alguno. */
    val total: TotalPaquete?
        get() {
            // Still null while the package loads, so no total is shown yet.
            val paquete = paquete ?: return null
            // The invoice choice changes the total, so nothing is computed until the client picks
            // yes or no.
            val factura = conFactura ?: return null
            // Recomputed on each read, so changing metodo or conFactura through copy() updates the
            // total and montoBs.
            return CalculoTotalPaquete.totalPaquete(paquete.precioUsd, metodo, factura)
        }

    /** El mismo monto en Bs a la tasa BCV. */
    fun montoBs(hoy: LocalDate): BigDecimal? =
        total?.let { ConversionBs.montoEnBolivares(it.totalUsd, tasa, hoy) }

    /** Métodos que el pagador podrá usar: los de [METODOS_VERIFICACION] que
     *  aparecen en [configPagos]. Si ninguno está configurado, se ofrecen todos. */
    val metodosDisponibles: List<String>
        get() {
            // Order follows METODOS_VERIFICACION, not configPagos, so duplicate configs never
            // repeat a method and configured methods outside that list are ignored.
            val configurados = METODOS_VERIFICACION.filter { m ->
                configPagos.isNotEmpty() && configPagos.any { it.metodo == m }
            }
            // Falls back to every method both when configPagos is empty and when none of its
            // entries match a known method.
            return configurados.ifEmpty { METODOS_VERIFICACION }
        }

    /** Config del método elegido. */
    val configDelMetodo: ConfigPago?
        get() = configPagos.firstOrNull { it.metodo == metodo }
}
