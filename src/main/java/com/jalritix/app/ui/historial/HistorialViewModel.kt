package com.jalritix.app.ui.historial

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.model.CreditosAgotadosException
import com.jalritix.app.domain.model.RetencionHistorial
import com.jalritix.app.domain.repository.FiltrosHistorial
import com.jalritix.app.domain.repository.RetencionRepository
import com.jalritix.app.ui.components.AccionArchivo
import com.jalritix.app.ui.components.ArchivoAccion
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Tiempo de espera entre tecla y tecla antes de buscar. */
private const val DEBOUNCE_BUSQUEDA_MS = 350L

/**
 * Historial de retenciones: lista paginada con filtros en el servidor,
 * detalle con emisión del comprobante, anulación y exportación TXT de la
 * quincena filtrada.
 */
@HiltViewModel
class HistorialViewModel @Inject constructor(
    private val retencionRepository: RetencionRepository,
    private val sessionManager: SessionManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A restored "estado" filter is kept only if it is one of the four known states. Any other
     * value, or none, starts with no estado filter.
     */
    private val _uiState = MutableStateFlow(
        HistorialUiState(
            estado = savedStateHandle.get<String>("estado")
                ?.takeIf { it in setOf("pendiente", "emitida", "anulada", "exenta") },
        )
    )
    val uiState: StateFlow<HistorialUiState> = _uiState.asStateFlow()

    private var busquedaJob: Job? = null
    private var cargaJob: Job? = null

    init {
        inicializar()
    }

    private fun inicializar() {
        viewModelScope.launch {
            // Everything below needs an active company. Without one, loading stops with
            // errorEmpresa and no list request is made.
            val empresaId = sessionManager.current().empresaActivaId
            if (empresaId.isNullOrBlank()) {
                _uiState.update {
                    it.copy(isLoading = false, errorEmpresa = "No hay empresa activa seleccionada.")
                }
                return@launch
            }
            _uiState.update { it.copy(empresaId = empresaId) }

            // Proveedores para el filtro; rol para acciones de admin.
            retencionRepository.listarProveedores(empresaId).onSuccess { proveedores ->
                _uiState.update { it.copy(proveedores = proveedores) }
            }
            // A failed role lookup leaves esAdmin at its default. Only the exact value "admin"
            // enables admin actions.
            retencionRepository.rolEnEmpresa(empresaId).onSuccess { rol ->
                _uiState.update { it.copy(esAdmin = rol == "admin") }
            }
            // Runs after empresaId is stored, because recargar does nothing without it.
            recargar()
        }
    }

    /**
     * Recarga desde cero con los filtros actuales y refresca la declaración
     * de la quincena filtrada.
     */
    fun recargar() {
        // Without an active company there is nothing to list. The same guard silently skips
        // reloads made before the init block has stored empresaId.
        val empresaId = _uiState.value.empresaId ?: return
        // Cancels any page request still in flight, including a load-more, so a late response for
        // the old filters cannot overwrite the new list.
        cargaJob?.cancel()
        _uiState.update {
            it.copy(isLoading = true, cargandoMas = false, finDeLista = false, error = null)
        }
        // cargarMas also stores its job here, so a reload always cancels a pending append.
        cargaJob = viewModelScope.launch {
            retencionRepository.listarRetenciones(
                empresaId = empresaId,
                filtros = filtrosActuales(),
                offset = 0,
                limite = PAGE_SIZE,
            )
                .onSuccess { pagina ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            items = pagina,
                            finDeLista = pagina.size < PAGE_SIZE,
                        )
                    }
                }
                .onFailure { t ->
                    _uiState.update { it.copy(isLoading = false, error = t.toUserMessage()) }
                }
        }
        // Launched outside cargaJob, so it is not cancelled by the next reload. The period check
        // in cargarDeclaracion discards its stale results instead.
        cargarDeclaracion()
    }

    /** Consulta la declaración de la quincena filtrada (null si periodo/quincena nulos). */
    private fun cargarDeclaracion() {
        val empresaId = _uiState.value.empresaId ?: return
        val periodo = _uiState.value.periodo
        val quincena = _uiState.value.quincena
        // Cleared before the null check so a declaration from a previously filtered fortnight
        // never stays on screen when the filter is removed.
        _uiState.update { it.copy(declaracion = null) }
        if (periodo == null || quincena == null) return
        viewModelScope.launch {
            retencionRepository.quincenaDeclarada(empresaId, periodo, quincena)
                .onSuccess { declaracion ->
                    // Sólo aplicar si el filtro no cambió mientras consultaba.
                    _uiState.update {
                        // Also stops an older, slower response from replacing the declaration of a
                        // later filter.
                        if (it.periodo == periodo && it.quincena == quincena) {
                            it.copy(declaracion = declaracion)
                        } else {
                            it
                        }
                    }
                }
        }
    }

    /** Scroll infinito: pide el siguiente tramo con los filtros vigentes. */
    fun cargarMas() {
        val empresaId = _uiState.value.empresaId ?: return
        val actual = _uiState.value
        // Only one page request runs at a time. Nothing is requested after the end of the list or
        // while the first page is loading.
        if (actual.cargandoMas || actual.finDeLista || actual.isLoading) return
        _uiState.update { it.copy(cargandoMas = true, error = null) }
        cargaJob = viewModelScope.launch {
            retencionRepository.listarRetenciones(
                empresaId = empresaId,
                filtros = filtrosActuales(),
                offset = actual.items.size,
                limite = PAGE_SIZE,
            )
                .onSuccess { pagina ->
                    _uiState.update {
                        it.copy(
                            cargandoMas = false,
                            items = it.items + pagina,
                            finDeLista = pagina.size < PAGE_SIZE,
                        )
                    }
                }
                .onFailure { t ->
                    _uiState.update {
                        it.copy(cargandoMas = false, error = t.toUserMessage())
                    }
                }
        }
    }

    private fun filtrosActuales(): FiltrosHistorial {
        val estado = _uiState.value
        return FiltrosHistorial(
            periodo = estado.periodo,
            quincena = estado.quincena,
            estado = estado.estado,
            proveedorId = estado.proveedorId,
            busqueda = estado.busqueda.takeIf { it.isNotBlank() },
        )
    }

    fun onPeriodoChange(periodo: String?) = cambiarFiltro { copy(periodo = periodo) }
    fun onQuincenaChange(quincena: Int?) = cambiarFiltro { copy(quincena = quincena) }
    fun onEstadoChange(estado: String?) = cambiarFiltro { copy(estado = estado) }
    fun onProveedorChange(proveedorId: String?) = cambiarFiltro { copy(proveedorId = proveedorId) }

    /** La búsqueda espera un debounce antes de pegarle al servidor. */
    fun onBusquedaChange(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
        // Each keystroke restarts the 350 ms wait. Typing "abc" quickly triggers a single reload
        // with "abc".
        busquedaJob?.cancel()
        busquedaJob = viewModelScope.launch {
            delay(DEBOUNCE_BUSQUEDA_MS)
            recargar()
        }
    }

    private fun cambiarFiltro(transform: HistorialUiState.() -> HistorialUiState) {
        // The filter change already reloads with the current search text, so a pending debounced
        // reload would only repeat it.
        busquedaJob?.cancel()
        _uiState.update { it.transform() }
        recargar()
    }

    // ─── Detalle ────────────────────────────────────────────────────

    fun seleccionar(item: RetencionHistorial) {
        _uiState.update {
            // Every opened item starts from a fresh emission form dated today, using
            // CalculoRetencion.hoyVenezuela. An earlier edited number never carries over.
            it.copy(
                seleccion = item,
                emisionFecha = CalculoRetencion.hoyVenezuela(),
                emisionError = null,
                emisionNumero = "",
                emisionNumeroEditable = false,
                emisionNumeroMinimo = null,
            )
        }
        // Pendiente: pide al servidor el próximo número de comprobante.
        if (item.retencion.estado == "pendiente") cargarProximoNumero()
    }

    fun cerrarDetalle() {
        _uiState.update { it.copy(seleccion = null) }
    }

    /** Cambia la fecha del comprobante y vuelve a pedir el próximo número. */
    fun onEmisionFechaChange(v: LocalDate) {
        _uiState.update {
            it.copy(
                emisionFecha = v,
                // Con número editable, su periodo sigue a la fecha elegida.
                emisionNumero = if (it.emisionNumeroEditable) {
                    // Only user-edited numbers are rewritten here. A server-supplied number is
                    // replaced when cargarProximoNumero answers for the new date.
                    CalculoRetencion.sincronizarPeriodoComprobante(it.emisionNumero, v)
                } else it.emisionNumero,
                emisionError = null,
            )
        }
        val sel = _uiState.value.seleccion
        if (sel?.retencion?.estado == "pendiente") cargarProximoNumero()
    }

    /** Edición del número: sólo dígitos, hasta 14. */
    fun onEmisionNumeroChange(v: String) {
        _uiState.update {
            // Edits are ignored until editing has been enabled. Non-digits are dropped and the
            // result is cut to 14 characters, so "ab12-34" becomes "1234".
            if (!it.emisionNumeroEditable) return@update it
            it.copy(
                emisionError = null,
                emisionNumero = v.filter(Char::isDigit).take(CalculoRetencion.LONGITUD_NUMERO_COMPROBANTE),
            )
        }
    }

    fun habilitarEdicionNumero() {
        _uiState.update { it.copy(emisionNumeroEditable = true) }
    }

    private fun cargarProximoNumero() {
        val empresaId = _uiState.value.empresaId ?: return
        // Fecha para la que se pidió: una respuesta vieja no toca el formulario.
        val fecha = _uiState.value.emisionFecha
        viewModelScope.launch {
            retencionRepository.proximoNumeroComprobante(empresaId, fecha)
                .onSuccess { numero ->
                    _uiState.update {
                        // The answer is dropped if the date changed meanwhile or the detail was
                        // closed.
                        if (it.emisionFecha != fecha || it.seleccion == null) return@update it
                        if (it.emisionNumeroEditable) {
                            // No pisa el número que el usuario está editando.
                            it.copy(emisionNumeroMinimo = numero.numero)
                        } else {
                            // The server decides whether the number may be edited. Its value also
                            // becomes the minimum checked when emitting.
                            it.copy(
                                emisionNumero = numero.numero,
                                emisionNumeroEditable = numero.editable,
                                emisionNumeroMinimo = numero.numero,
                            )
                        }
                    }
                }
        }
    }

    /**
     * Valida localmente fecha y número (si es editable) de una retención
     * pendiente y, si pasan, abre la emisión del comprobante.
     */
    fun emitirSeleccion() {
        val estado = _uiState.value
        val seleccion = estado.seleccion ?: return
        if (seleccion.retencion.estado == "pendiente") {
            // Si la fecha de la factura no es ISO legible, se valida sin ella.
            val facturaFecha = seleccion.factura.fecha?.let {
                // A missing or non-ISO invoice date becomes null rather than failing the emission.
                runCatching { LocalDate.parse(it) }.getOrNull()
            }
            CalculoRetencion.validarFechaEmision(estado.emisionFecha, facturaFecha)?.let { msg ->
                _uiState.update { it.copy(emisionError = msg) }
                return
            }
            if (estado.emisionNumeroEditable) {
                // The effective minimum comes from both the server's minimum, which may be null,
                // and the chosen emission date.
                val minimoEfectivo = CalculoRetencion.correlativoMinimo(
                    estado.emisionNumeroMinimo,
                    estado.emisionFecha,
                )
                CalculoRetencion.validarNumeroComprobante(
                    estado.emisionNumero,
                    estado.emisionFecha,
                    minimoEfectivo,
                )?.let { msg ->
                    _uiState.update { it.copy(emisionError = msg) }
                    return
                }
            }
        }
        // The detail closes and the emission view opens before the request. The retención id is
        // kept so reintentarEmision can retry after an error.
        _uiState.update {
            it.copy(
                seleccion = null,
                emisionAbierta = true,
                emisionMonto = seleccion.retencion.ivaRetenido,
                emisionRetencionId = seleccion.retencion.id,
                comprobante = null,
                errorComprobante = null,
            )
        }
        viewModelScope.launch { emitir(seleccion.retencion.id) }
    }

    /** Reintenta la emisión de la misma retención. */
    fun reintentarEmision() {
        val state = _uiState.value
        // Retrying is ignored while an emission is running. emitirSeleccion has no such check.
        if (state.emitiendo) return
        val retencionId = state.emisionRetencionId ?: return
        viewModelScope.launch { emitir(retencionId) }
    }

    private suspend fun emitir(retencionId: String) {
        _uiState.update {
            it.copy(
                emitiendo = true,
                errorComprobante = null,
            )
        }
        // Read after the flag is set. Date and number still hold the detail form's values, because
        // closing the selection does not reset them.
        val estado = _uiState.value
        retencionRepository.emitirComprobante(
            retencionId,
            estado.emisionFecha,
            estado.emisionNumero.takeIf { estado.emisionNumeroEditable },
        )
            .onSuccess { comprobante ->
                _uiState.update {
                    it.copy(
                        emitiendo = false,
                        comprobante = comprobante,
                    )
                }
            }
            .onFailure { t ->
                when (t) {
                    // Sin créditos: cierra la emisión y muestra la pantalla de recarga.
                    is CreditosAgotadosException ->
                        _uiState.update {
                            // Running out of credits closes the emission view instead of leaving
                            // an error inside it. The flag stays set until sinCreditosConsumido.
                            it.copy(emisionAbierta = false, emitiendo = false, creditosAgotados = true)
                        }
                    else -> {
                        _uiState.update {
                            it.copy(emitiendo = false, errorComprobante = t.toUserMessage())
                        }
                    }
                }
            }
    }

    /** El aviso de créditos agotados ya se atendió. */
    fun sinCreditosConsumido() {
        _uiState.update { it.copy(creditosAgotados = false) }
    }

    fun cerrarEmision() {
        _uiState.update {
            it.copy(
                emisionAbierta = false,
                emisionRetencionId = null,
                comprobante = null,
                errorComprobante = null,
            )
        }
        // Refresca la lista tras emitir.
        recargar()
    }

    // ─── PDF del comprobante recién emitido ─────────────────────────

    /** Descarga el PDF emitido y lo entrega al share sheet. */
    fun compartirComprobante() = prepararComprobante(AccionArchivo.COMPARTIR)

    /** Descarga el PDF emitido para guardarlo. */
    fun guardarComprobante() = prepararComprobante(AccionArchivo.GUARDAR)

    private fun prepararComprobante(accion: AccionArchivo) {
        val comprobante = _uiState.value.comprobante ?: return
        descargarYExponer(
            rutaPdf = comprobante.pdfPath ?: return,
            numeroComprobante = comprobante.numeroComprobante,
            accion = accion,
        )
    }

    // ─── PDF del comprobante ya emitido ─────────────────────────────

    /** Comparte el PDF ya emitido desde el detalle (sin emitir de nuevo). */
    fun compartirPdfSeleccion() = prepararPdfSeleccion(AccionArchivo.COMPARTIR)

    /** Descarga el PDF ya emitido para guardarlo. */
    fun guardarPdfSeleccion() = prepararPdfSeleccion(AccionArchivo.GUARDAR)

    private fun prepararPdfSeleccion(accion: AccionArchivo) {
        val seleccion = _uiState.value.seleccion ?: return
        descargarYExponer(
            rutaPdf = seleccion.pdfUrl ?: return,
            numeroComprobante = seleccion.retencion.numeroComprobante ?: return,
            accion = accion,
        )
    }

    private fun descargarYExponer(
        rutaPdf: String,
        numeroComprobante: String,
        accion: AccionArchivo,
    ) {
        // One download at a time; a repeated tap during a download is ignored.
        if (_uiState.value.descargandoPdf) return
        // Both error fields are cleared and then set on failure, because the same download serves
        // the detail and the emission view.
        _uiState.update { it.copy(descargandoPdf = true, error = null, errorComprobante = null) }
        viewModelScope.launch {
            retencionRepository.descargarComprobante(rutaPdf, numeroComprobante)
                .onSuccess { archivo ->
                    _uiState.update {
                        it.copy(
                            descargandoPdf = false,
                            archivoPdf = ArchivoAccion(archivo, accion),
                        )
                    }
                }
                .onFailure { t ->
                    _uiState.update {
                        it.copy(
                            descargandoPdf = false,
                            error = t.toUserMessage(),
                            errorComprobante = t.toUserMessage(),
                        )
                    }
                }
        }
    }

    fun archivoConsumido() {
        _uiState.update { it.copy(archivoPdf = null) }
    }

    // ─── Anulación (admin) ──────────────────────────────────────────

    fun abrirAnular() {
        _uiState.update {
            it.copy(
                anularAbierto = true,
                motivo = "",
                motivoError = null,
                anularRequiereConfirmacion = false,
                anularDeclaradaEn = null,
            )
        }
    }

    fun cerrarAnular() {
        _uiState.update {
            it.copy(
                anularAbierto = false,
                anularRequiereConfirmacion = false,
                anularDeclaradaEn = null,
            )
        }
    }

    fun onMotivoChange(v: String) =
        _uiState.update { it.copy(motivo = v, motivoError = null) }

    /**
     * Motivo obligatorio. Si el servidor indica que la quincena ya está
     * declarada, la UI pide confirmación y el reenvío va confirmado.
     */
    fun anular() {
        val estado = _uiState.value
        val seleccion = estado.seleccion ?: return
        if (estado.motivo.isBlank()) {
            _uiState.update { it.copy(motivoError = "Indica el motivo de la anulación.") }
            return
        }
        anularEnServer(
            retencionId = seleccion.retencion.id,
            motivo = estado.motivo,
            forzar = estado.anularRequiereConfirmacion,
        )
    }

    private fun anularEnServer(retencionId: String, motivo: String, forzar: Boolean) {
        _uiState.update { it.copy(anulando = true, motivoError = null) }
        viewModelScope.launch {
            retencionRepository.anularComprobante(retencionId, motivo, forzar)
                .onSuccess { resultado ->
                    if (resultado.requiereConfirmacion) {
                        _uiState.update {
                            it.copy(
                                anulando = false,
                                anularRequiereConfirmacion = true,
                                anularDeclaradaEn = resultado.declaradaEn,
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                anulando = false,
                                anularAbierto = false,
                                anularRequiereConfirmacion = false,
                                anularDeclaradaEn = null,
                                seleccion = null,
                            )
                        }
                        // After a successful annulment the detail is closed and the list is
                        // reloaded so the new estado shows.
                        recargar()
                    }
                }
                .onFailure { t ->
                    _uiState.update { it.copy(anulando = false, motivoError = t.toUserMessage()) }
                }
        }
    }

    // ─── Marcar declarada (admin) ───────────────────────────────────

    fun abrirMarcarDeclarada() = _uiState.update {
        it.copy(marcarDeclaradaAbierto = true, declaracionError = null)
    }

    fun cerrarMarcarDeclarada() = _uiState.update { it.copy(marcarDeclaradaAbierto = false) }

    /**
     * Registra en el servidor que el TXT de la quincena fue declarado,
     * enviando conteo y total del último export si lo hay, y vuelve a leer
     * la declaración.
     */
    fun confirmarDeclaracion() {
        val estado = _uiState.value
        val empresaId = estado.empresaId ?: return
        val periodo = estado.periodo ?: return
        val quincena = estado.quincena ?: return
        // A second confirmation while one is pending is ignored.
        if (estado.marcandoDeclarada) return
        _uiState.update { it.copy(marcandoDeclarada = true, declaracionError = null) }
        viewModelScope.launch {
            retencionRepository.registrarDeclaracionTxt(
                empresaId = empresaId,
                periodo = periodo,
                quincena = quincena,
                filas = estado.exportacion?.filas,
                totalIvaRetenido = estado.exportacion?.totalIvaRetenido,
            )
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            marcandoDeclarada = false,
                            marcarDeclaradaAbierto = false,
                        )
                    }
                    // Re-lee la declaración del servidor.
                    cargarDeclaracion()
                }
                .onFailure { t ->
                    _uiState.update {
                        it.copy(marcandoDeclarada = false, declaracionError = t.toUserMessage())
                    }
                }
        }
    }

    // ─── Exportación TXT de la quincena ─────────────────────────────

    /** Genera el TXT de la quincena filtrada (requiere periodo y quincena). */
    fun exportar() {
        val estado = _uiState.value
        val empresaId = estado.empresaId ?: return
        val periodo = estado.periodo ?: return
        val quincena = estado.quincena ?: return
        // Only one export runs at a time. Like the other fortnight actions, it needs both periodo
        // and quincena.
        if (estado.exportando) return
        _uiState.update {
            it.copy(
                exportando = true,
                exportError = null,
            )
        }
        viewModelScope.launch {
            retencionRepository.exportarTxt(
                empresaId = empresaId,
                periodo = periodo,
                quincena = quincena,
            )
                .onSuccess { txt ->
                    _uiState.update { it.copy(exportando = false, exportacion = txt) }
                }
                .onFailure { t ->
                    _uiState.update { it.copy(exportando = false, exportError = t.toUserMessage()) }
                }
        }
    }

    fun cerrarExportacion() {
        _uiState.update {
            it.copy(
                exportacion = null,
                exportError = null,
            )
        }
    }

    /** Comparte el TXT con el share sheet. */
    fun compartirTxt() = exponerTxt(AccionArchivo.COMPARTIR)

    /** Entrega el TXT para guardarlo. */
    fun guardarTxt() = exponerTxt(AccionArchivo.GUARDAR)

    private fun exponerTxt(accion: AccionArchivo) {
        val txt = _uiState.value.exportacion ?: return
        // A file already waiting to be handled blocks a new one until txtConsumido clears it.
        if (_uiState.value.archivoTxt != null) return
        _uiState.update { it.copy(archivoTxt = ArchivoAccion(txt.archivo, accion)) }
    }

    fun txtConsumido() {
        _uiState.update { it.copy(archivoTxt = null) }
    }

    private companion object {
        /**
         * Also the size that decides finDeLista: any page shorter than this ends the list.
         */
        const val PAGE_SIZE = 50
    }
}
