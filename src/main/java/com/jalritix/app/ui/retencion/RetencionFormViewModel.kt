package com.jalritix.app.ui.retencion

import dagger.hilt.android.lifecycle.HiltViewModel
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.prefs.OnboardingPrefs
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.model.CreditosAgotadosException
import com.jalritix.app.domain.model.Factura
import com.jalritix.app.domain.model.FacturaExtraida
import com.jalritix.app.domain.model.Proveedor
import com.jalritix.app.domain.model.TipoDocumento
import com.jalritix.app.domain.repository.EmpresaRepository
import com.jalritix.app.domain.repository.NuevaRetencionInput
import com.jalritix.app.domain.repository.RetencionRepository
import com.jalritix.app.domain.validation.ResultadoReceptor
import com.jalritix.app.domain.validation.ValidadorDocumento
import com.jalritix.app.domain.validation.VerificadorReceptor
import com.jalritix.app.ui.components.AccionArchivo
import com.jalritix.app.ui.components.ArchivoAccion
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RetencionFormViewModel @Inject constructor(
    private val retencionRepository: RetencionRepository,
    private val empresaRepository: EmpresaRepository,
    private val sessionManager: SessionManager,
    private val onboardingPrefs: OnboardingPrefs,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val _uiState = MutableStateFlow(RetencionFormUiState())
    val uiState: StateFlow<RetencionFormUiState> = _uiState.asStateFlow()

    /**
     * Búsqueda en curso de facturas afectables, manual o tras una foto. Una búsqueda nueva o
     * un cambio de contexto cancela la anterior para que su resultado no pise al actual.
     */
    private var busquedaFacturasJob: Job? = null
    private var countdownJob: Job? = null

    init {
        // Only the two note types are accepted from the argument. Any other value keeps the
        // default document type.
        val tipoNota = savedStateHandle.get<String>("tipo")
        if (tipoNota == "nota_credito" || tipoNota == "nota_debito") {
            _uiState.update { it.copy(tipoDocumento = tipoNota) }
        }
        inicializar()
    }

    // ── Modo de entrada ──────────────────────────────────────────────────────

    /** El usuario elige ingresar la factura a mano en vez de fotografiarla. */
    fun ingresarManualmente() {
        _uiState.update {
            it.copy(hayDiscrepanciaTipo = false, mostrarCaptura = false, avisoLectura = null)
        }
    }

    /**
     * El usuario registrará una nota de crédito/débito en vez de una factura: cambia el tipo de
     * documento y limpia el aviso de lectura anterior.
     */
    fun registrarNota(tipo: String) {
        _uiState.update { 
            it.copy(
                tipoDocumento = tipo, 
                hayDiscrepanciaTipo = false,
                avisoLectura = null,
            ) 
        }
    }

    // ── Escaneo de factura ───────────────────────────────────────────────────

    /** Lee la factura fotografiada y prellena el formulario. */
    fun procesarFactura(uri: Uri) {
        // Nothing happens until initialization has stored empresaId.
        val empresaId = _uiState.value.empresaId ?: return
        // Con enfriamiento activo no se permite una extracción nueva.
        if (_uiState.value.cooldownSegundos > 0) return
        _uiState.update {
            it.copy(hayDiscrepanciaTipo = false, leyendoFactura = true, avisoLectura = null)
        }
        viewModelScope.launch {
            retencionRepository.extraerFactura(empresaId, uri, _uiState.value.tipoDocumento)
                .onSuccess { resultado ->
                    val factura = resultado.facturaExtraida
                    val limite = resultado.limiteSegundos
                    // A positive limit takes priority over any invoice in the result. Nothing is
                    // prefilled, and only the image path is kept.
                    if (limite != null && limite > 0) {
                        // Enfriamiento por límite de envíos: cuenta regresiva en vivo.
                        _uiState.update {
                            it.copy(leyendoFactura = false, imagenPath = resultado.imagenPath)
                        }
                        // This must not be called from inside an update block, because it launches
                        // its own coroutine and writes the state itself.
                        startCooldown(limite)
                    } else if (factura != null) {
                        prellenarSiEsDeLaEmpresa(factura)
                    } else {
                        _uiState.update {
                            it.copy(
                                mostrarCaptura = false,
                                leyendoFactura = false,
                                avisoLectura = "No se pudo leer la ${it.nombreDocumento}. " +
                                    "Ingresa los datos manualmente.",
                                imagenPath = resultado.imagenPath,
                            )
                        }
                    }
                }
                .onFailure { e ->
                    // Sin créditos se muestra un estado de pantalla completa, sin cuenta regresiva.
                    if (e is CreditosAgotadosException) {
                        // This full-screen flag stays set until sinCreditosConsumido clears it.
                        _uiState.update { it.copy(leyendoFactura = false, sinCredito = true) }
                    } else {
                        _uiState.update {
                            it.copy(leyendoFactura = false, avisoLectura = e.toUserMessage())
                        }
                    }
                }
        }
    }

    /** La pantalla ya mostró el aviso de créditos agotados. */
    fun sinCreditosConsumido() {
        _uiState.update { it.copy(sinCredito = false) }
    }

    /**
     * La factura leída sólo se prellena si fue emitida a nombre de la empresa activa
     * (RIF + razón social). Si no coincide, se pide confirmación y NUNCA se prellena
     * silencioso. Si no hay empresa activa para comparar, se prellena.
     */
    private fun prellenarSiEsDeLaEmpresa(f: FacturaExtraida) {
        val activa = _uiState.value.empresaActiva
        // veredicto is null when there is no active company. That falls into the else branch, so
        // the invoice is prefilled without the receiver check.
        val veredicto = activa?.let {
            VerificadorReceptor.verificar(
                rifEmpresa = it.rif,
                razonSocialEmpresa = it.razonSocial,
                rifCliente = f.rifCliente,
                nombreCliente = f.nombreCliente,
            )
        }
        if (veredicto is ResultadoReceptor.NoCoincide) {
            _uiState.update {
                it.copy(
                    leyendoFactura = false,
                    lecturaPendienteReceptor = LecturaAjena(
                        factura = f,
                        rifLeido = veredicto.rifLeido,
                        nombreLeido = veredicto.nombreLeido,
                    ),
                    imagenPath = f.imagenPath,
                )
            }
        } else {
            prellenar(f)
        }
    }

    /** El usuario confirmó que la factura leída SÍ es de la empresa: ahora sí se prellena. */
    fun confirmarFacturaAjena() {
        val ajena = _uiState.value.lecturaPendienteReceptor ?: return
        // The pending read is cleared before prefilling, so the confirmation prompt does not
        // remain open over the filled form.
        _uiState.update { it.copy(lecturaPendienteReceptor = null) }
        prellenar(ajena.factura)
    }

    /** El usuario descartó la factura ajena: no se prellena nada (ni fecha/montos/proveedor). */
    fun descartarFacturaAjena() {
        _uiState.update {
            // The photo path is dropped too, so the discarded image is not saved with the
            // retención.
            it.copy(lecturaPendienteReceptor = null, imagenPath = null)
        }
    }

    private fun prellenar(f: FacturaExtraida) {
        // An unreadable or missing date falls back to today rather than failing the prefill.
        val fecha = runCatching { LocalDate.parse(f.fecha, DateTimeFormatter.ISO_LOCAL_DATE) }
            .getOrDefault(LocalDate.now())
        val proveedorId = emparejarProveedorId(f.rifProveedor, _uiState.value.proveedores)
        // Si el proveedor no existe todavía y el RIF leído es válido, se prellenan RIF/nombre
        // leídos y se abre el alta del proveedor, en vez de dejarlo a mano.
        val rifValido = ValidadorDocumento.validar(TipoDocumento.RIF, f.rifProveedor).valido
        // The new-provider form opens only when no existing provider matched and the read RIF
        // passes validation. An unmatched invalid RIF instead adds the "selecciona o crea" hint to
        // the notice.
        val prellenarProveedorNuevo = proveedorId == null && rifValido
        val esNota = _uiState.value.esNota
        val discrepanciaTipo = avisoTipoDetectado(
            _uiState.value.tipoDocumento,
            f.tipoDocumentoDetectado,
        )

        _uiState.update { s ->
            s.copy(
                imagenPath = f.imagenPath,
                leyendoFactura = false,
                mostrarCaptura = false,
                hayDiscrepanciaTipo = discrepanciaTipo != null,
                proveedorSeleccionadoId = proveedorId,
                // La factura afectada elegida sólo se conserva si el proveedor sigue siendo el mismo.
                facturaAfectada = if (proveedorId == s.proveedorSeleccionadoId) s.facturaAfectada else null,
                busquedaFacturaAfectada = "",
                facturas = emptyList(),
                sinFacturasAfectables = false,
                numeroFactura = f.numeroFactura,
                numeroControl = f.numeroControl,
                fecha = fecha,
                baseExenta = f.baseExenta.aCampo(),
                baseGravada = f.baseGravada.aCampo(),
                // Sólo sobrescribe la alícuota si el OCR leyó una; si no, conserva la elegida.
                alicuotaIva = f.alicuotaIva?.aCampo().takeUnless { it.isNullOrBlank() }
                    ?: s.alicuotaIva,
                montoIva = f.montoIva.aCampo(),
                montoIgtf = f.montoIgtf.aCampo(),
                totalFactura = f.totalFactura.aCampo(),
                // En una nota también se leen el concepto y el número de su factura afectada; en
                // una factura se conserva el concepto.
                concepto = if (esNota) f.concepto else s.concepto,
                numeroAfectadaLeido = if (esNota) f.numeroFacturaAfectada else "",
                // Proveedor no registrado → prellena y abre el formulario de "nuevo proveedor".
                mostrarCrearProveedor = prellenarProveedorNuevo,
                provRif = if (prellenarProveedorNuevo) ValidadorDocumento.normalizar(f.rifProveedor) else s.provRif,
                provNombre = if (prellenarProveedorNuevo) f.nombreProveedor else s.provNombre,
                // Aviso de discrepancia de tipo de documento o, si no la hay, aviso de lectura.
                avisoLectura = discrepanciaTipo
                    ?: avisoDeLectura(f, esNota, proveedorNoEncontrado = proveedorId == null && !prellenarProveedorNuevo),
            )
        }

        // En una nota, la fecha leída también ajusta la fecha de emisión del comprobante.
        if (esNota) onFechaChange(fecha)

        // Con el número leído de la factura afectada, intenta resolverla.
        resolverFacturaAfectadaLeida()
    }

    private fun avisoDeLectura(
        f: FacturaExtraida,
        esNota: Boolean,
        proveedorNoEncontrado: Boolean,
    ): String {
        val proveedorPendiente = if (proveedorNoEncontrado) {
            " Selecciona o crea el proveedor."
        } else ""
        val documento = if (esNota) "nota" else "factura"
        // The plain-amount path has its own messages. The provider hint is only appended in the
        // USD path below.
        if (!f.montosConvertidosDeUsd) {
            return if (proveedorNoEncontrado) {
                "Revisa los datos leídos y selecciona o crea el proveedor."
            } else if (esNota) {
                "Datos leídos de la nota. Verifica la factura afectada y los montos antes de guardar."
            } else {
                "Datos leídos de la factura. Revísalos y corrígelos antes de guardar."
            }
        }

        // With a rate read as X, this yields " con la tasa impresa (X)". With no rate the suffix
        // is empty.
        val tasa = f.tasaCambio.aCampo()
            .takeIf { it.isNotBlank() }
            ?.let { " con la tasa impresa ($it)" }
            .orEmpty()
        val documentoCapitalizado = documento.replaceFirstChar { char ->
            char.uppercase(Locale.ROOT)
        }
        // For a factura without a rate, the message reads: "Factura en doble moneda: los montos se
        // convirtieron de USD a Bs. Verifícalos contra la factura antes de guardar."
        return "$documentoCapitalizado en doble moneda: los montos se convirtieron de " +
            "USD a Bs$tasa. Verifícalos contra la $documento antes de guardar.$proveedorPendiente"
    }

    /**
     * Tras leer una nota, busca su factura afectada por el número leído entre las facturas
     * afectables del proveedor seleccionado. Con una única coincidencia la selecciona; si no,
     * muestra las candidatas para que el usuario elija. Sin nota, número leído, empresa o
     * proveedor, no hace nada. El resultado se descarta si el proveedor cambió mientras se
     * consultaba.
     */
    private fun resolverFacturaAfectadaLeida() {
        val s = _uiState.value
        val numero = s.numeroAfectadaLeido
        if (!s.esNota || numero.isNullOrBlank()) return
        val empresaId = s.empresaId ?: return
        val proveedorId = s.proveedorSeleccionadoId ?: return
        busquedaFacturasJob?.cancel()
        busquedaFacturasJob = viewModelScope.launch {
            // The read number is cleared before the query, so a later provider change or new
            // provider does not search for it again. On a mismatch the number stays in
            // busquedaFacturaAfectada for the user.
            _uiState.update { it.copy(numeroAfectadaLeido = "", cargandoFacturas = true) }
            val resultado = retencionRepository.buscarFacturasAfectables(empresaId, proveedorId, numero)
            // El proveedor cambió mientras se consultaba: descarta el resultado.
            if (_uiState.value.proveedorSeleccionadoId != proveedorId) {
                _uiState.update { it.copy(cargandoFacturas = false) }
                return@launch
            }
            resultado
                .onSuccess { facturas ->
                    val unica = elegirAfectada(facturas, numero)
                    _uiState.update {
                        if (unica != null) {
                            // Resolución única y segura → autoselecciona.
                            it.copy(
                                busquedaFacturaAfectada = "",
                                cargandoFacturas = false,
                                facturas = emptyList(),
                                sinFacturasAfectables = false,
                                facturaAfectada = unica,
                            )
                        } else {
                            // Varias ambiguas o ninguna coincide exactamente → el usuario elige.
                            it.copy(
                                busquedaFacturaAfectada = numero,
                                facturas = facturas,
                                cargandoFacturas = false,
                                sinFacturasAfectables = true,
                            )
                        }
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            busquedaFacturaAfectada = numero,
                            cargandoFacturas = false,
                            guardarError = e.toUserMessage(),
                        )
                    }
                }
        }
    }

    /**
     * Enfría el botón de escanear N segundos y cuenta hacia atrás. Al llegar a cero se
     * REACTIVA (no se bloquea permanentemente).
     */
    private fun startCooldown(segundos: Int) {
        // The previous countdown is cancelled so that two loops cannot each subtract a second.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    cooldownSegundos = segundos,
                    avisoLectura = "Has enviado demasiadas fotos. Espera para volver a intentar.",
                )
            }
            // The loop stops at zero, which re-enables scanning in procesarFactura. For example, a
            // limit of 30 gives 30 one-second ticks.
            while (_uiState.value.cooldownSegundos > 0) {
                delay(1_000)
                _uiState.update { it.copy(cooldownSegundos = it.cooldownSegundos - 1) }
            }
        }
    }

    // ── Inicialización ───────────────────────────────────────────────────────

    private fun inicializar() {
        viewModelScope.launch {
            // La empresa activa sale de la sesión; sin ella no se puede capturar.
            val empresaActivaId = sessionManager.current().empresaActivaId
            if (empresaActivaId.isNullOrBlank()) {
                _uiState.update {
                    it.copy(
                        isLoadingProveedores = false,
                        loadError = "No hay empresa activa seleccionada.",
                    )
                }
                return@launch
            }

            // Empresa activa y su tasa de retención por defecto.
            empresaRepository.listarEmpresas().onSuccess { list ->
                list.firstOrNull { it.id == empresaActivaId }?.let { empresa ->
                    _uiState.update {
                        it.copy(
                            empresaActiva = empresa,
                            porcentajeRetencion = BigDecimal.valueOf(empresa.porcentajeRetencionDefault)
                                .stripTrailingZeros().toPlainString(),
                            enfasisFirmaSello = !empresa.tieneFirmaSello,
                        )
                    }
                }
            }

            retencionRepository.listarProveedores(empresaActivaId)
                .onSuccess { list ->
                    _uiState.update {
                        // empresaId is stored only here, after the provider list loads, whether it
                        // succeeds or fails. Until then procesarFactura, guardar, crearProveedor,
                        // the invoice searches and cargarProximoNumero all return early without
                        // doing anything.
                        it.copy(
                            empresaId = empresaActivaId,
                            proveedores = list,
                            isLoadingProveedores = false,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            empresaId = empresaActivaId,
                            isLoadingProveedores = false,
                            loadError = e.toUserMessage(),
                        )
                    }
                }

            // Precarga el número de comprobante desde el secuenciador del backend.
            cargarProximoNumero()
            val stateAntesTour = _uiState.value
            // The tips tour opens only if loading succeeded and the user is still on the capture
            // step when this point is reached.
            if (stateAntesTour.loadError == null && stateAntesTour.mostrarCaptura) {
                val yaVistos = onboardingPrefs.consejosFotoVistos()
                if (!yaVistos) _uiState.update { it.copy(mostrarTourConsejos = true) }
            }
        }
    }

    /** El usuario cerró el aviso de firma/sello. */
    fun descartarAvisoFirmaSello() {
        _uiState.update { it.copy(avisoFirmaSelloDescartado = true) }
    }

    /**
     * Re-pide la empresa activa para refrescar `tieneFirmaSello`: si el usuario ya cargó
     * firma/sello, el aviso se oculta; si aún no, el aviso vuelve.
     */
    fun refrescarFirmaSello() {
        val id = _uiState.value.empresaId ?: return
        viewModelScope.launch {
            empresaRepository.obtenerEmpresa(id).onSuccess { empresa ->
                if (empresa != null) {
                    _uiState.update { it.copy(enfasisFirmaSello = !empresa.tieneFirmaSello) }
                }
            }
        }
    }

    // ── Guía de consejos ─────────────────────────────────────────────────────

    /**
     * Reabre la misma guía que se muestra la primera vez que el usuario entra.
     */
    fun abrirConsejos() {
        _uiState.update { it.copy(mostrarTourConsejos = true) }
    }

    /**
     * Cierra la guía y la marca como vista para que no vuelva a abrirse sola.
     */
    fun cerrarConsejos() {
        _uiState.update { it.copy(mostrarTourConsejos = false) }
        // The guide closes at once. The "seen" flag is saved in the background.
        viewModelScope.launch { onboardingPrefs.marcarConsejosFotoVistos() }
    }

    // ── Proveedor ────────────────────────────────────────────────────────────

    /** Selecciona el proveedor y reinicia la búsqueda de facturas afectables. */
    fun seleccionarProveedor(id: String?) {
        // Un contexto nuevo vuelve obsoleta la búsqueda anterior.
        busquedaFacturasJob?.cancel()
        _uiState.update {
            it.copy(
                proveedorSeleccionadoId = id,
                // Reelegir el MISMO proveedor conserva su factura afectada ya elegida.
                facturaAfectada = if (id == it.proveedorSeleccionadoId) it.facturaAfectada else null,
                busquedaFacturaAfectada = "",
                facturas = emptyList(),
                cargandoFacturas = false,
                sinFacturasAfectables = false,
            )
        }
        // Con un número de factura afectada ya leído, vuelve a buscarla para este proveedor.
        resolverFacturaAfectadaLeida()
    }

    /** Búsqueda libre de facturas afectables por número (Nota). */
    fun onBusquedaFacturaAfectadaChange(v: String) {
        _uiState.update { it.copy(busquedaFacturaAfectada = v, guardarError = null) }
        busquedaFacturasJob?.cancel()
        // The typed text is kept even without a company or provider, but no search is started.
        val empresaId = _uiState.value.empresaId ?: return
        val proveedorId = _uiState.value.proveedorSeleccionadoId ?: return
        // Each keystroke cancels the previous job and restarts the 350 ms wait. Only text that
        // stays unchanged for that long reaches the repository.
        busquedaFacturasJob = viewModelScope.launch {
            delay(350) // debounce simple para no consultar por cada tecla
            _uiState.update { it.copy(cargandoFacturas = true) }
            retencionRepository.buscarFacturasAfectables(empresaId, proveedorId, v)
                .onSuccess { list ->
                    _uiState.update {
                        it.copy(
                            facturas = list,
                            cargandoFacturas = false,
                            sinFacturasAfectables = true,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            facturas = emptyList(),
                            cargandoFacturas = false,
                            sinFacturasAfectables = false,
                            guardarError = e.toUserMessage(),
                        )
                    }
                }
        }
    }

    /** Elige la factura afectada (solo Nota). */
    fun seleccionarFacturaAfectada(factura: Factura) {
        // Una selección explícita del usuario anula la búsqueda en curso, para que su
        // resultado no pise la elección.
        busquedaFacturasJob?.cancel()
        _uiState.update {
            it.copy(
                busquedaFacturaAfectada = "",
                facturas = emptyList(),
                sinFacturasAfectables = false,
                facturaAfectada = factura,
                guardarError = null,
            )
        }
    }

    /** Quita la factura afectada elegida (Nota). */
    fun quitarFacturaAfectada() {
        _uiState.update { it.copy(facturaAfectada = null) }
    }

    /** "No veo mi factura": trata el documento como factura, vuelve a la captura y resetea la búsqueda. */
    fun cambiarAFactura() {
        // The cancelled search would otherwise bring candidate invoices back after the switch to
        // factura.
        busquedaFacturasJob?.cancel() // resetea la búsqueda: no debe reaparecer al terminar
        _uiState.update {
            it.copy(
                tipoDocumento = "factura",
                mostrarCaptura = true,
                facturas = emptyList(),
                facturaAfectada = null,
                busquedaFacturaAfectada = "",
                sinFacturasAfectables = false,
                guardarError = null,
            )
        }
    }

    // ── Campos generales del formulario ──────────────────────────────────────

    fun onNumeroFacturaChange(v: String) =
        _uiState.update { it.copy(numeroFactura = v) }

    fun onNumeroControlChange(v: String) =
        _uiState.update { it.copy(numeroControl = v) }

    fun onFechaChange(v: LocalDate) {
        _uiState.update { it.copy(fecha = v) }
        // La emisión del comprobante no puede ser anterior a la fecha del documento; en una
        // nota, además, no puede pasar del fin de la quincena de la nota.
        var emisionEfectiva = maxOf(_uiState.value.fechaEmision, v) as LocalDate
        if (_uiState.value.esNota) {
            emisionEfectiva = minOf(emisionEfectiva, CalculoRetencion.finDeQuincena(v)) as LocalDate
        }
        // onFechaEmisionChange is called only when the date actually changed. This avoids a
        // needless number reload and number resync.
        if (emisionEfectiva != _uiState.value.fechaEmision) {
            onFechaEmisionChange(emisionEfectiva)
        }
    }

    fun onFechaEmisionChange(v: LocalDate) {
        _uiState.update {
            it.copy(
                fechaEmision = v,
                numeroComprobante = if (it.numeroComprobanteEditable) {
                    CalculoRetencion.sincronizarPeriodoComprobante(it.numeroComprobante, v)
                } else {
                    it.numeroComprobante
                },
                guardarError = null,
            )
        }
        // The backend sequence depends on the emission date, so each date change asks for the
        // number again.
        cargarProximoNumero()
    }

    /** Sólo si el número de comprobante es editable, el usuario puede cambiarlo. */
    fun onNumeroComprobanteChange(v: String) {
        _uiState.update {
            if (it.numeroComprobanteEditable) {
                // Only digits are kept, up to 14; for example "ab12-3" becomes "123".
                it.copy(numeroComprobante = v.filter { c -> c.isDigit() }.take(CalculoRetencion.LONGITUD_NUMERO_COMPROBANTE), guardarError = null)
            } else {
                it
            }
        }
    }

    /** Excepcional: libera el número de comprobante para corrección manual. */
    fun habilitarEdicionNumero() = _uiState.update { it.copy(numeroComprobanteEditable = true) }

    /**
     * El siguiente número posible del secuenciador del backend para la fecha de emisión.
     */
    private fun cargarProximoNumero() {
        val empresaId = _uiState.value.empresaId ?: return
        val fechaConsulta = _uiState.value.fechaEmision
        viewModelScope.launch {
            retencionRepository.proximoNumeroComprobante(empresaId, fechaConsulta)
                .onSuccess { p ->
                    _uiState.update {
                        // Descarta la respuesta si la fecha cambió mientras cargaba (evita precargar
                        // el número de un tramo ya no vigente).
                        if (it.fechaEmision != fechaConsulta) {
                            // The emission date changed while this request was in flight. Applying
                            // it would load the number for a period that no longer applies, so the
                            // state is returned unchanged.
                            it
                        } else if (!it.numeroComprobanteEditable) {
                            // With a non-editable number, the backend decides both the value and
                            // whether it becomes editable. The same value also becomes the local
                            // minimum.
                            it.copy(
                                numeroComprobante = p.numero,
                                numeroComprobanteMinimo = p.numero,
                                numeroComprobanteEditable = p.editable,
                            )
                        } else {
                            // Once the number is editable, only the minimum is refreshed, so
                            // whatever the user typed is kept.
                            it.copy(numeroComprobanteMinimo = p.numero)
                        }
                    }
                }
        }
    }

    fun onBaseExentaChange(v: String) =
        _uiState.update { it.copy(baseExenta = sanitizeAmount(v), guardarError = null) }

    fun onBaseGravadaChange(v: String) =
        _uiState.update { it.copy(baseGravada = sanitizeAmount(v), guardarError = null) }

    /** Alícuota IVA de la factura. */
    fun onAlicuotaChange(v: String) =
        _uiState.update { it.copy(alicuotaIva = sanitizeAmount(v)) }

    /** Monto del IVA de la factura. */
    fun onMontoIvaChange(v: String) = _uiState.update {
        it.copy(montoIva = sanitizeAmount(v), guardarError = null)
    }

    /** IGTF de la factura; forma parte del total. */
    fun onMontoIgtfChange(v: String) =
        _uiState.update { it.copy(montoIgtf = sanitizeAmount(v), guardarError = null) }

    /** Total de la factura. */
    fun onTotalFacturaChange(v: String) =
        _uiState.update { it.copy(totalFactura = sanitizeAmount(v), guardarError = null) }

    fun onPorcentajeChange(v: String) =
        _uiState.update { it.copy(porcentajeRetencion = sanitizeAmount(v)) }

    /** Retención del impuesto sobre la renta (ISLR), opcional. */
    fun onMontoIslrChange(v: String) =
        _uiState.update { it.copy(montoIslr = sanitizeAmount(v)) }

    fun onConceptoChange(v: String) =
        _uiState.update { it.copy(concepto = v) }

    // ── Alta de proveedor ────────────────────────────────────────────────────

    fun abrirCrearProveedor() = _uiState.update { it.copy(mostrarCrearProveedor = true, provError = null) }
    /**
     * Closing keeps the typed fields; they are cleared only after a successful creation.
     */
    fun cerrarCrearProveedor() = _uiState.update { it.copy(mostrarCrearProveedor = false) }
    fun onProvRifChange(v: String) = _uiState.update { it.copy(provRif = v) }
    fun onProvNombreChange(v: String) = _uiState.update { it.copy(provNombre = v) }
    fun onProvTipoChange(v: String) = _uiState.update { it.copy(provTipo = v) }
    fun onProvDireccionChange(v: String) = _uiState.update { it.copy(provDireccion = v) }

    /** Crea el proveedor y, al éxito, lo agrega a la lista y lo selecciona. */
    fun crearProveedor() {
        val s = _uiState.value
        val empresaId = s.empresaId ?: return
        if (s.provRif.isNullOrBlank() || s.provNombre.isNullOrBlank()) {
            _uiState.update { it.copy(provError = "RIF y nombre del proveedor son obligatorios.") }
            return
        }
        _uiState.update { it.copy(creandoProveedor = true, provError = null) }
        // The request sends the snapshot s. Changes typed while it runs are not included.
        viewModelScope.launch {
            retencionRepository.crearProveedor(
                empresaId, s.provRif, s.provNombre, s.provTipo, s.provDireccion,
            ).onSuccess { prov ->
                _uiState.update {
                    it.copy(
                        creandoProveedor = false,
                        mostrarCrearProveedor = false,
                        proveedores = it.proveedores + prov,
                        proveedorSeleccionadoId = prov.id,
                        busquedaFacturaAfectada = "",
                        facturas = emptyList(),
                        sinFacturasAfectables = false,
                        facturaAfectada = null,
                        provRif = "", provNombre = "", provTipo = "", provDireccion = "",
                    )
                }
                // Selecting the new provider lets a number read from a note be resolved against
                // that provider's invoices.
                resolverFacturaAfectadaLeida()
            }.onFailure { e ->
                _uiState.update { it.copy(creandoProveedor = false, provError = e.toUserMessage()) }
            }
        }
    }

    // ── Guardado ─────────────────────────────────────────────────────────────

    /** Guarda la retención y, si el documento tiene IVA, la emite para obtener el PDF. */
    fun guardar() {
        val s = _uiState.value
        // guardar does nothing at all until empresaId has been loaded.
        val empresaId = s.empresaId ?: return
        if (s.proveedorSeleccionadoId == null) {
            _uiState.update { it.copy(guardarError = "Selecciona o crea un proveedor.") }
            return
        }
        // A total that reads as zero or less, including an unparsable one, blocks saving.
        if (s.totalFactura.toDoubleOrZero() <= 0) {
            _uiState.update { it.copy(guardarError = "Ingresa el total de la ${s.nombreDocumento}.") }
            return
        }
        val errorNota = validarNota(
            tipoDocumento = s.tipoDocumento,
            facturaAfectada = s.facturaAfectada,
            totalNota = s.totalFactura.toDoubleOrZero(),
            fechaNota = s.fecha,
        )
        if (errorNota != null) {
            _uiState.update { it.copy(guardarError = errorNota) }
            return
        }

        // Sin IVA el documento se trata como exento: se guarda sin emitir comprobante.
        val exenta = s.montoIva.toDoubleOrZero() <= 0.0

        // An exempt document with a taxable base would contradict itself, so a base greater than
        // zero requires an IVA amount.
        if (exenta && s.baseGravada.toDoubleOrZero() > 0.0) {
            _uiState.update {
                it.copy(guardarError = "La base gravada genera IVA: ingresa el monto del IVA.")
            }
            return
        }
        // An exempt document must carry an exempt amount greater than zero. Otherwise nothing on
        // it supports the total.
        if (exenta && s.baseExenta.toDoubleOrZero() <= 0.0) {
            _uiState.update {
                it.copy(
                    guardarError = "Ingresa el IVA de la factura o, si es 100% exenta, el monto exento.",
                )
            }
            return
        }

        // Coherencia: exento + gravado + IVA + IGTF = total.
        if (!s.cuadra) {
            _uiState.update {
                it.copy(guardarError = "La factura no cuadra: exento + gravado + IVA + IGTF " +
                    "debe ser igual al total.")
            }
            return
        }

        // Validaciones del comprobante: sólo aplican si hay IVA que retener.
        if (!exenta) {
            // A non-null result is the error text, and it is shown unchanged.
            CalculoRetencion.validarFechaEmision(s.fechaEmision, s.fecha)?.let {
                _uiState.update { st -> st.copy(guardarError = it) }
                return
            }
            if (s.esNota &&
                !CalculoRetencion.mismaQuincena(s.fechaEmision, s.fecha)
            ) {
                _uiState.update {
                    it.copy(
                        guardarError = "La fecha de emisión del comprobante debe estar dentro de " +
                            "la quincena de la nota: el TXT de esa quincena debe incluir la nota " +
                            "junto a su factura afectada.",
                    )
                }
                return
            }
            // Un número editable se valida localmente contra el mínimo del período.
            if (s.numeroComprobanteEditable) {
                CalculoRetencion.validarNumeroComprobante(
                    numero = s.numeroComprobante,
                    fechaEmision = s.fechaEmision,
                    correlativoMinimo = CalculoRetencion.correlativoMinimo(
                        s.numeroComprobanteMinimo,
                        s.fechaEmision,
                    ),
                )?.let {
                    _uiState.update { st -> st.copy(guardarError = it) }
                    return
                }
            }
        }

        _uiState.update { it.copy(guardando = true, guardarError = null) }
        viewModelScope.launch {
            // The input is built from the snapshot taken before validation. Edits made after
            // tapping save are not sent.
            val input = NuevaRetencionInput(
                empresaId = empresaId,
                proveedorId = s.proveedorSeleccionadoId,
                numeroFactura = s.numeroFactura,
                numeroControl = s.numeroControl,
                fecha = s.fecha,
                totalFactura = s.totalFactura.toDoubleOrZero(),
                baseExenta = s.baseExenta.toDoubleOrZero(),
                baseGravada = s.baseGravada.toDoubleOrZero(),
                alicuotaIva = s.alicuotaIva.toDoubleOrZero(),
                montoIva = s.montoIva.toDoubleOrZero(),
                montoIgtf = s.montoIgtf.toDoubleOrZero(),
                porcentajeRetencion = s.porcentajeRetencion.toDoubleOrZero(),
                imagenUrl = s.imagenPath,
                tipoDocumento = s.tipoDocumento,
                facturaAfectadaId = if (s.esNota) s.facturaAfectada?.id else null,
                montoIslr = s.montoIslr.toDoubleOrZero(),
                concepto = s.concepto,
            )
            retencionRepository.guardarRetencionManual(input)
                .onSuccess { retencion ->
                    if (exenta) {
                        // Documento exento: no se emite PDF de retención.
                        _uiState.update {
                            it.copy(
                                guardando = false,
                                retencionExentaGuardada = true,
                                ivaRetenidoIndicativo = 0.0,
                            )
                        }
                    } else {
                        // Guardado confirmado; si la emisión falla, se puede reintentar sin
                        // duplicar la retención.
                        _uiState.update {
                            // retencionPendienteId is kept so that reintentarEmision can emit
                            // again for the same saved record instead of saving a new one.
                            it.copy(
                                guardando = false,
                                ivaRetenidoIndicativo = retencion.ivaRetenido,
                                retencionPendienteId = retencion.id,
                            )
                        }
                        // This suspends inside the same coroutine, so emission starts only after
                        // the save has succeeded.
                        emitir(retencion.id)
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(guardando = false, guardarError = e.toUserMessage()) }
                }
        }
    }

    /** Reintenta la emisión sin duplicar la retención ya guardada. */
    fun reintentarEmision() {
        // This guard stops a second tap from emitting twice while a first emission is running.
        if (_uiState.value.emitiendo) return
        val retencionId = _uiState.value.retencionPendienteId ?: return
        viewModelScope.launch { emitir(retencionId) }
    }

    private suspend fun emitir(retencionId: String) {
        _uiState.update { it.copy(emitiendo = true, emisionError = null) }
        // The state is read after emitiendo is set, so that the emission date and number sent
        // match what is on screen.
        val estadoEmision = _uiState.value
        // El número sólo se envía cuando es editable; si no, lo asigna el backend.
        val numeroManual = if (estadoEmision.numeroComprobanteEditable) {
            estadoEmision.numeroComprobante
        } else null
        retencionRepository.emitirComprobante(
            retencionId,
            estadoEmision.fechaEmision,
            numeroManual,
        ).onSuccess { comprobante ->
            // El PDF se generó: la pantalla mostrará Descargar/Compartir.
            _uiState.update { it.copy(emitiendo = false, comprobante = comprobante) }
        }.onFailure { e ->
            if (e is CreditosAgotadosException) {
                // Running out of credits sets no emisionError, so no retry prompt appears.
                // retencionPendienteId stays set, though, so reintentarEmision still works.
                _uiState.update { it.copy(emitiendo = false, sinCredito = true) }
            } else {
                // Si falla, la retención queda guardada y se ofrece reintentar.
                _uiState.update { it.copy(emitiendo = false, emisionError = e.toUserMessage()) }
            }
        }
    }

    /** El usuario eligió compartir el PDF descargado. */
    fun compartirComprobante() = prepararComprobante(AccionArchivo.COMPARTIR)

    /** El usuario eligió descargar el PDF al almacenamiento del dispositivo. */
    fun guardarComprobante() = prepararComprobante(AccionArchivo.GUARDAR)

    private fun prepararComprobante(accion: AccionArchivo) {
        // Without an emitted comprobante or its PDF path there is nothing to download.
        val comprobante = _uiState.value.comprobante ?: return
        val pdfPath = comprobante.pdfPath ?: return
        // While a download is running, further taps are ignored, so the PDF is fetched only once.
        if (_uiState.value.descargandoPdf) return // ignora rebotes: no descargar dos veces
        _uiState.update { it.copy(descargandoPdf = true, emisionError = null) }
        viewModelScope.launch {
            retencionRepository.descargarComprobante(pdfPath, comprobante.numeroComprobante)
                .onSuccess { file ->
                    // Listo: la pantalla abre la acción del sistema con el archivo.
                    _uiState.update { it.copy(descargandoPdf = false, archivoListo = ArchivoAccion(file, accion)) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(descargandoPdf = false, emisionError = e.toUserMessage()) }
                }
        }
    }

    /** La pantalla confirma que ya tomó el PDF y abrió el diálogo de descarga/compartir. */
    fun archivoConsumido() = _uiState.update { it.copy(archivoListo = null) }

    /** Tras guardar, prepara el formulario para la siguiente retención. */
    fun limpiarGuardado() {
        _uiState.update {
            // A fresh state keeps only the company (its id, data and signature/stamp notice),
            // providers, percentage, document type and a running photo cooldown, which its
            // countdown ends. Every other field returns to its default.
            RetencionFormUiState(
                isLoadingProveedores = false,
                empresaId = it.empresaId,
                empresaActiva = it.empresaActiva,
                enfasisFirmaSello = it.enfasisFirmaSello,
                avisoFirmaSelloDescartado = it.avisoFirmaSelloDescartado,
                cooldownSegundos = it.cooldownSegundos,
                proveedores = it.proveedores,
                porcentajeRetencion = it.porcentajeRetencion,
                tipoDocumento = it.tipoDocumento,
            )
        }
        // The reset emission date needs its own next number, because the previous one has just
        // been used.
        cargarProximoNumero()
    }
}

/** Convierte un Double a texto para un campo de monto: sin ".0" sobrante,
 *  vacío si es nulo o cero. Se redondea al céntimo. */
fun Double?.aCampo(): String {
    if (this == null || this == 0.0) return ""
    // BigDecimal.valueOf reads the Double's shortest decimal text, so 2.675 (stored as 2.67499…)
    // gives "2.68" and 10.0 gives "10". NaN or infinity throw here, and -0.0 equals 0.0 so it returns "".
    return BigDecimal.valueOf(this).setScale(2, RoundingMode.HALF_UP)
        .stripTrailingZeros().toPlainString()
}

/**
 * Los campos de monto aceptan SOLO números y un separador decimal (. o ,).
 * No se puede digitar ningún otro símbolo ("S/", espacios, signos, etc.).
 */
private fun sanitizeAmount(s: String): String =
    s.filter { it.isDigit() || it == '.' || it == ',' }

/** Convierte el texto de un campo de monto a Double, tolerando coma decimal. */
fun String.toDoubleOrZero(): Double =
    trim().replace(',', '.').toDoubleOrNull() ?: 0.0

/** Formato de las fechas de inicio y fin de quincena en los mensajes. */
private val FORMATO_FECHA_QUINCENA = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/**
 * Valida la nota contra la factura afectada.
 *  - El SENIAT rechaza la declaración si la nota viene en una quincena
 *    distinta a la de la factura. Devuelve null si todo está en orden. */
fun validarNota(
    tipoDocumento: String,
    facturaAfectada: Factura?,
    totalNota: Double,
    fechaNota: LocalDate
): String? = when {
    tipoDocumento == "factura" -> null
    // This null check must come before the fortnight check, which returns null for a missing
    // invoice and would let the note through. A fortnight error takes priority. The credit-note
    // limit is only checked after it passes, and a note equal to the invoice total is accepted.
    facturaAfectada == null -> "Selecciona la factura afectada por la nota."
    else -> validarQuincenaNota(fechaNota, facturaAfectada)
    // Una nota de crédito no puede superar el total de la factura que afecta.
    // Una nota de débito SÍ lo puede exceder.
        ?: if (tipoDocumento == "nota_credito" && totalNota > facturaAfectada.totalFactura)
            "El total de la nota de crédito no puede exceder el total de la factura " +
                "afectada (${facturaAfectada.totalFactura.aCampo().ifBlank { "0" }})."
        else null
}

/** La quincena de la factura afectada, para avisar ANTES de guardar. */
fun validarQuincenaNota(fechaNota: LocalDate, facturaAfectada: Factura?): String? {
    // A null invoice yields no warning, so this can run before the user picks one. validarNota
    // rejects that case on its own.
    if (facturaAfectada == null) return null
    // LocalDate.parse expects ISO yyyy-MM-dd. An unparseable date gets the same message as a
    // missing one.
    val fechaFactura = facturaAfectada.fecha?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        ?: return "La factura afectada no tiene fecha registrada: corrígela antes de registrar la nota."
    if (CalculoRetencion.mismaQuincena(fechaNota, fechaFactura)) return null
    // The range shown is the invoice's fortnight, not the note's, since that is where the note has
    // to go.
    val ini = CalculoRetencion.inicioDeQuincena(fechaFactura)
    val fin = CalculoRetencion.finDeQuincena(fechaFactura)
    val desde = ini.format(FORMATO_FECHA_QUINCENA)
    val hasta = fin.format(FORMATO_FECHA_QUINCENA)
    return "La fecha de la nota debe estar en la quincena de la factura afectada " +
        "(${desde} al ${hasta}): el SENIAT rechaza el TXT si la nota se declara en otra quincena."
}


/**
 * Reduce un número de documento a su forma canónica: solo letras y dígitos,
 * en mayúsculas, sin el prefijo "SERIE" y sin ceros a la izquierda en la parte
 * numérica. "A-00123" y "A123" → "A123". Sirve para comparar el N° de la
 * imagen contra el de la factura afectada tolerando guiones, espacios o ceros
 * no significativos.
 */
fun numeroDocumentoCanonico(numero: String?): String {
    val s = (numero ?: "").filter { it.isLetterOrDigit() }.uppercase()
    // Las facturas pueden traer el prefijo "SERIE" ("SERIE A 21000605") y las
    // notas no, así que se quita para que el mismo documento coincida.
    //
    // El correlativo lleva ceros a la IZQUIERDA (relleno del formato) que no
    // cambian el número: "000625" es el mismo "625". Un correlativo que solo
    // tiene ceros queda como "0".
    return s.removePrefix("SERIE").let { sinPrefijo ->
        val serie = sinPrefijo.takeWhile { it.isLetter() }
        // Only the leading letters count as the series. "SERIE A 21000605" → "A21000605", "A-000"
        // → "A0", and "ABC" stays "ABC" because an empty numeric part is not turned into "0".
        val numero = sinPrefijo.drop(serie.length).trimStart('0')
        serie + numero.ifEmpty { if (sinPrefijo.drop(serie.length).isNotEmpty()) "0" else "" }
    }
}

/**
 * Empareja la factura que la IA leyó en la imagen con una candidata de la
 * misma operación. Es estricto a propósito: debe coincidir EXACTAMENTE UNA,
 * antes que pegar la nota a la factura equivocada.
 */
fun elegirAfectada(candidatas: List<Factura>, numeroLeido: String): Factura? {
    val leido = numeroDocumentoCanonico(numeroLeido)
    // A blank reading would otherwise match every candidate whose number also reduces to "".
    if (leido.isBlank()) return null
    val coinciden = candidatas.filter { numeroDocumentoCanonico(it.numeroFactura) == leido }
    // Returns null both when nothing matches and when two or more do.
    return coinciden.singleOrNull()
}

/**
 * La IA clasifica cada foto como factura, nota de crédito o nota de débito. Si
 * el usuario registra una nota y la foto parece otro tipo de documento, se
 * avisa.
 *
 * Devuelve el aviso a mostrar, o null si no hay choque. No se avisa en una
 * factura (cualquier cosa cabe ahí) ni cuando el tipo coincide o viene vacío.
 */
fun avisoTipoDetectado(tipoEsperado: String, tipoDetectado: String): String? {
    if (tipoEsperado == "factura") return null
    if (tipoDetectado.isBlank() || tipoDetectado == tipoEsperado) return null

    val esperado = nombreDocumento(tipoEsperado)
    // Unknown labels from the AI get a generic phrase instead of being named as an invoice.
    val detectado = when (tipoDetectado) {
        "nota_credito", "factura", "nota_debito" -> "una ${nombreDocumento(tipoDetectado)}"
        else -> "otro tipo de documento"
    }
    // "una" fits because every name from nombreDocumento is a feminine noun.
    return "La foto parece $detectado, no una $esperado. Revisa el tipo de " +
        "documento o vuelve atrás para registrarla como corresponde."
}

/**
 * Any unrecognised type, including "", is named "factura".
 */
fun nombreDocumento(tipo: String): String = when (tipo) {
    "nota_credito" -> "nota de crédito"
    "nota_debito" -> "nota de débito"
    else -> "factura"
}

/**
 * Empareja el RIF que la IA leyó en la foto con un proveedor de la lista. La
 * comparación va por el RIF normalizado. Devuelve el id del proveedor o null
 * si no aparece.
 */
fun emparejarProveedorId(rifLeido: String, proveedores: List<Proveedor>): String? {
    val rifCanon = ValidadorDocumento.normalizar(rifLeido)
    // A blank RIF returns null so it can't match suppliers whose RIF also normalises to blank. If
    // several suppliers share a RIF, the first in the list wins.
    if (rifCanon.isBlank()) return null
    return proveedores.firstOrNull { ValidadorDocumento.normalizar(it.rif) == rifCanon }?.id
}
