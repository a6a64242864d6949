package com.jalritix.app.ui.creditos

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.calc.CalculoTotalPaquete
import com.jalritix.app.domain.model.TipoDocumento
import com.jalritix.app.domain.repository.CreditosRepository
import com.jalritix.app.domain.repository.EmpresaRepository
import com.jalritix.app.domain.repository.ReportePagoInput
import com.jalritix.app.domain.repository.RetencionRepository
import com.jalritix.app.domain.validation.ValidadorDocumento
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Métodos de pago admitidos en la verificación. */
internal val METODOS_VERIFICACION = listOf("pago_movil", "usdt")

/**
 * Verificación de pago de un paquete de créditos: la empresa sube la captura del
 * comprobante y reporta el pago con el desglose del total (base + IVA + IGTF).
 * Los métodos disponibles vienen de la configuración de pagos; si el método es
 * "pago_movil" se piden además los datos del titular + banco desde el que se pagó.
 *
 * Datos fiscales: si `conFactura`, exige razón social + RIF + domicilio fiscal.
 */
@HiltViewModel
class VerificacionPagoViewModel @Inject constructor(
    private val creditosRepository: CreditosRepository,
    private val retencionRepository: RetencionRepository,
    private val empresaRepository: EmpresaRepository,
    private val sessionManager: SessionManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /** Código del paquete recibido por navegación. */
    private val codigoPaquete: String = savedStateHandle.get<String>("codigoPaquete") ?: ""

    private val _uiState = MutableStateFlow(VerificacionPagoUiState())
    val uiState: StateFlow<VerificacionPagoUiState> = _uiState.asStateFlow()

    init {
        cargar()
    }

    /** Carga el paquete elegido + métodos disponibles + rol + tasa + prefill fiscal desde la empresa. */
    fun cargar() {
        viewModelScope.launch {
            val empresaId = sessionManager.current().empresaActivaId.orEmpty()
            // Without an active company, nothing else is loaded.
            if (empresaId.isBlank()) {
                _uiState.update { it.copy(isLoading = false, loadError = "No hay empresa activa.") }
                return@launch
            }
            _uiState.update { it.copy(isLoading = true, empresaId = empresaId, loadError = null) }

            // return@onSuccess only leaves this lambda. On a missing package or a failure, the
            // later loads still run and isLoading is cleared at the end.
            creditosRepository.paquetes()
                .onSuccess { paquetes ->
                    val paquete = paquetes.find { it.codigo == codigoPaquete }
                    if (paquete == null) {
                        _uiState.update {
                            it.copy(isLoading = false, loadError = "El paquete seleccionado ya no está disponible.")
                        }
                        return@onSuccess
                    }
                    _uiState.update { it.copy(paquete = paquete) }
                }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, loadError = e.toUserMessage()) } }

            // The current method is kept only if the new list still contains it. Otherwise the
            // first entry is chosen, so the derived list must not be empty, since first() throws
            // on an empty list.
            creditosRepository.configPagos().onSuccess { config ->
                _uiState.update { s ->
                    val metodos = s.copy(configPagos = config).metodosDisponibles
                    s.copy(
                        configPagos = config,
                        metodo = if (metodos.contains(s.metodo)) s.metodo else metodos.first(),
                    )
                }
            }
            retencionRepository.rolEnEmpresa(empresaId).onSuccess { rol ->
                _uiState.update { it.copy(esAdmin = rol == "admin") }
            }
            // Tasa BCV para convertir el total a Bs en pago móvil (sugerencia editable).
            creditosRepository.obtenerTasaBcv().onSuccess { tasa ->
                _uiState.update { it.copy(tasa = tasa) }
            }

            // Prefill de los datos fiscales desde la empresa (razón social + RIF +
            // domicilio). Siguen siendo editables; no sobrescribe lo que el usuario ya tipeó.
            empresaRepository.obtenerEmpresa(empresaId).onSuccess { empresa ->
                if (empresa != null) {
                    // ifBlank keeps anything the user already typed. Company data only fills empty
                    // fields.
                    _uiState.update { s ->
                        s.copy(
                            facturaNombre = s.facturaNombre.ifBlank { empresa.razonSocial },
                            facturaRif = s.facturaRif.ifBlank { empresa.rif },
                            facturaDomicilio = s.facturaDomicilio.ifBlank { empresa.direccion.orEmpty() },
                        )
                    }
                }
            }

            // The prefill runs only after package, method and rate are loaded, because the
            // expected total and the Bs amount depend on all three.
            _uiState.update { it.copy(isLoading = false) }
            aplicarPrefill()
        }
    }

    fun onMetodoChange(metodo: String) {
        // Switching method switches currency, so montoEditado is reset and the amount is
        // recomputed.
        _uiState.update { it.copy(metodo = metodo, montoEditado = false, reporteError = null) }
        aplicarPrefill()
    }

    /**
     * The expected total depends on the invoice choice, so the amount is recomputed and stale
     * fiscal errors are cleared.
     */
    fun onConFacturaChange(valor: Boolean) {
        _uiState.update {
            it.copy(
                conFactura = valor,
                conFacturaError = null,
                facturaNombreError = null,
                facturaRifError = null,
                facturaDomicilioError = null,
                montoEditado = false,
                reporteError = null,
            )
        }
        aplicarPrefill()
    }

    fun onFacturaNombreChange(valor: String) =
        _uiState.update { it.copy(facturaNombre = valor, facturaNombreError = null) }
    fun onFacturaRifChange(valor: String) =
        _uiState.update { it.copy(facturaRif = valor, facturaRifError = null) }
    fun onFacturaDomicilioChange(valor: String) =
        _uiState.update { it.copy(facturaDomicilio = valor, facturaDomicilioError = null) }

    fun onTitularTipoChange(tipo: String) =
        _uiState.update { it.copy(titularTipo = tipo, titularDocumentoError = null) }
    fun onTitularDocumentoChange(valor: String) =
        _uiState.update { it.copy(titularDocumento = valor, titularDocumentoError = null) }
    fun onTitularTelefonoChange(valor: String) =
        _uiState.update { it.copy(titularTelefono = valor, titularTelefonoError = null) }
    fun onTitularBancoChange(codigo: String) =
        _uiState.update { it.copy(titularBanco = codigo, titularBancoError = null) }

    fun onReferenciaChange(valor: String) = _uiState.update { it.copy(referencia = valor, reporteError = null) }

    /** Si la empresa escribe el monto a mano, deja de auto-prellenarlo. */
    fun onMontoChange(valor: String) =
        _uiState.update { it.copy(monto = valor, montoEditado = true) }

    fun onCapturaChange(uri: Uri?) = _uiState.update { it.copy(capturaUri = uri, reporteError = null) }

    /** Prellena `monto` con el monto esperado, salvo que la empresa ya lo haya escrito. */
    private fun aplicarPrefill() = _uiState.update { s ->
        if (s.montoEditado) s
        else {
            val total = s.total
            // With no expected total, any previous amount is cleared.
            if (total == null) s.copy(monto = "")
            else {
                val valor = if (s.metodo == "pago_movil") {
                    // If no Bs amount can be computed, the field is left empty.
                    s.montoBs(CalculoRetencion.hoyVenezuela())?.toPlainString().orEmpty()
                } else {
                    total.totalUsd.toPlainString()
                }
                // The amount is shown with a comma as decimal separator, e.g. "12.50" becomes
                // "12,50".
                s.copy(monto = valor.replace('.', ','))
            }
        }
    }

    /** Documento del titular del pago móvil: tipo seguido del documento sin letras iniciales. */
    private fun VerificacionPagoUiState.titularDocumentoNormalizado(): String {
        // Leading letters are dropped so the selected type always wins. For example, a normalized
        // "V12345678" with type "E" gives "E12345678".
        val limpio = ValidadorDocumento.normalizar(titularDocumento).dropWhile { it.isLetter() }
        return titularTipo + limpio
    }

    /** Valida y abre el diálogo de confirmación. */
    fun reportarPago() {
        val s0 = _uiState.value
        // Blindaje doble-submit: si ya enviando o ya reportó, no re-ejecutar.
        if (s0.enviando || s0.pagoReportado) return
        if (s0.paquete == null) return
        // Null means no choice has been made yet, which is distinct from false.
        if (s0.conFactura == null) {
            _uiState.update { it.copy(conFacturaError = "Indica si necesitas factura fiscal.") }
            return
        }
        if (s0.conFactura) {
            val rifValido = ValidadorDocumento.validarRif(s0.facturaRif)
            val s1 = s0.copy(
                facturaNombreError = if (s0.facturaNombre.isBlank()) "Indica el nombre o razón social a facturar." else null,
                facturaRifError = if (!rifValido.valido) rifValido.mensaje else null,
                facturaDomicilioError = if (s0.facturaDomicilio.isBlank()) "Indica el domicilio fiscal." else null,
            )
            // All fiscal field errors are shown at once rather than one at a time.
            if (s1.facturaNombreError != null || s1.facturaRifError != null || s1.facturaDomicilioError != null) {
                _uiState.value = s1
                return
            }
        }
        if (s0.metodo == "pago_movil") {
            val documento = s0.titularDocumentoNormalizado()
            // Type "J" is checked as a RIF. Every other type is checked as a cédula.
            val validacion = if (s0.titularTipo == "J") {
                ValidadorDocumento.validar(TipoDocumento.RIF, documento)
            } else {
                ValidadorDocumento.validar(TipoDocumento.CEDULA, documento)
            }
            // 11 dígitos que empiezan por 0.
            val telefonoValido =
                Regex("^0\\d{10}$").matches(s0.titularTelefono.filter(Char::isDigit))
            val s1 = s0.copy(
                titularDocumentoError = if (!validacion.valido) validacion.mensaje else null,
                titularTelefonoError = if (!telefonoValido)
                    "Indica el teléfono afiliado (11 dígitos, ej. 04141234567)." else null,
                titularBancoError = if (s0.titularBanco.isBlank())
                    "Selecciona el banco desde el que pagaste." else null,
            )
            if (s1.titularDocumentoError != null || s1.titularTelefonoError != null ||
                s1.titularBancoError != null
            ) {
                _uiState.value = s1
                return
            }
        }
        // Reference and capture errors share reporteError and are reported one at a time.
        if (s0.referencia.isBlank()) {
            _uiState.update { it.copy(reporteError = "Indica el número de referencia del pago.") }
            return
        }
        if (s0.capturaUri == null) {
            _uiState.update { it.copy(reporteError = "Adjunta la captura del comprobante de pago.") }
            return
        }
        // Nothing is sent here. The upload happens only from confirmarReporte.
        _uiState.update { it.copy(confirmandoReporte = true, reporteError = null) }
    }

    fun descartarConfirmacion() = _uiState.update { it.copy(confirmandoReporte = false) }

    /** Sube la captura y crea la solicitud de verificación con el desglose del total. */
    fun confirmarReporte() {
        val s0 = _uiState.value
        // Evita el doble envío: si ya enviando o ya reportó, no re-ejecutar la solicitud.
        if (s0.enviando || s0.pagoReportado) return
        // These prerequisites are re-checked because this method can be called on its own. If any
        // is missing, it returns without feedback.
        val paquete = s0.paquete ?: return
        val conFactura = s0.conFactura ?: return
        val captura = s0.capturaUri ?: return
        val esPagoMovil = s0.metodo == "pago_movil"
        // Desglose del total de la solicitud: Base + IVA + IGTF.
        val total = CalculoTotalPaquete.totalPaquete(paquete.precioUsd, s0.metodo, conFactura)
        // La tasa solo se envía en pago móvil y cuando hay monto en Bs.
        val tasa = s0.tasa?.takeIf { esPagoMovil && s0.montoBs(CalculoRetencion.hoyVenezuela()) != null }
        // enviando is set synchronously before launching, so a second tap hits the guard above
        // even before the request starts.
        _uiState.update { it.copy(enviando = true, confirmandoReporte = false, reporteError = null) }

        // The request is built from the snapshot s0. Edits made after confirming are not sent.
        viewModelScope.launch {
            val input = ReportePagoInput(
                empresaId = s0.empresaId,
                metodo = s0.metodo,
                referencia = s0.referencia,
                monto = s0.monto.trim().replace(',', '.').toDoubleOrNull(),
                moneda = if (esPagoMovil) "VES" else "USD",
                planCodigo = paquete.codigo,
                capturaUri = captura,
                // Solo pago móvil pide los datos del titular + banco.
                titularTipoDocumento = if (esPagoMovil) s0.titularTipo else null,
                titularDocumento = if (esPagoMovil) s0.titularDocumentoNormalizado() else null,
                titularTelefono = if (esPagoMovil) s0.titularTelefono.filter(Char::isDigit) else null,
                titularBanco = if (esPagoMovil) s0.titularBanco else null,
                conFactura = conFactura,
                montoBaseUsd = total.base.toDouble(),
                montoIvaUsd = total.iva.toDouble(),
                montoIgtfUsd = total.igtf.toDouble(),
                tasaBcv = tasa?.tasa,
                facturaNombre = if (conFactura) s0.facturaNombre.trim() else null,
                facturaRif = if (conFactura) ValidadorDocumento.normalizar(s0.facturaRif) else null,
                facturaDomicilio = if (conFactura) s0.facturaDomicilio.trim() else null,
            )
            creditosRepository.reportarPago(input)
                .onSuccess { _uiState.update { it.copy(enviando = false, pagoReportado = true) } }
                .onFailure { e -> _uiState.update { it.copy(enviando = false, reporteError = e.toUserMessage()) } }
        }
    }
}
