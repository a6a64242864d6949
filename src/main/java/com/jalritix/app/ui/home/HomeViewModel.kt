package com.jalritix.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.notificaciones.RecordatorioQuincenaScheduler
import com.jalritix.app.core.prefs.NotificacionesPrefs
import com.jalritix.app.core.prefs.OnboardingPrefs
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.repository.AuthRepository
import com.jalritix.app.domain.repository.CreditosRepository
import com.jalritix.app.domain.repository.EmpresaRepository
import com.jalritix.app.domain.repository.RetencionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Polling interval as a Long; 30_000 milliseconds is 30 seconds.
 */
private const val INTERVALO_SONDEO = 30_000L

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val empresaRepository: EmpresaRepository,
    private val authRepository: AuthRepository,
    private val retencionRepository: RetencionRepository,
    private val creditosRepository: CreditosRepository,
    private val sessionManager: SessionManager,
    private val onboardingPrefs: OnboardingPrefs,
    private val notificacionesPrefs: NotificacionesPrefs,
    private val recordatorioScheduler: RecordatorioQuincenaScheduler,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /** Evita que una carga en curso se superponga con un refresco automático. */
    private var cargaEnProgreso = false

    /** Estado de verificación visto en la carga anterior (para detectar el cambio). */
    private var verificadoPrevio: Boolean? = null
    private var rechazadoPrevio: Boolean? = null

    /** Evita evaluar el tutorial más de una vez por sesión del ViewModel. */
    private var tutorialEvaluado = false

    init {
        cargar()
        // Estado persistido del recordatorio.
        viewModelScope.launch {
            _uiState.update { it.copy(recordatorioActivo = notificacionesPrefs.recordatorioActivo()) }
        }
    }

    /** El usuario activó/desactivó el recordatorio. */
    fun onRecordatorioChange(activo: Boolean) {
        // The toggle updates the UI at once, before the preference is saved and the reminder is
        // scheduled.
        _uiState.update { it.copy(recordatorioActivo = activo) }
        viewModelScope.launch {
            notificacionesPrefs.setRecordatorioActivo(activo)
            if (activo) recordatorioScheduler.programar() else recordatorioScheduler.cancelar()
        }
    }

    /** El usuario completó o saltó el tutorial de Inicio: no mostrarlo más. */
    fun tutorialFinalizado() {
        _uiState.update { it.copy(mostrarTutorial = false) }
        viewModelScope.launch { onboardingPrefs.marcarTutorialHomeVisto() }
    }

    fun cargar() = ejecutarCarga(mostrarCargaInicial = true)

    /** Refresco silencioso (sin barras de progreso) usado por el bucle de sondeo. */
    fun refrescar() = ejecutarCarga(mostrarCargaInicial = false)

    private fun ejecutarCarga(mostrarCargaInicial: Boolean) {
        // A call made while a load is running is dropped, not queued, so a cargar() during a poll
        // refresh won't set isLoading. The flag is cleared only in the finally below.
        if (cargaEnProgreso) return
        cargaEnProgreso = true
        if (mostrarCargaInicial) _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            try {
                val sesion = sessionManager.current()
                // A blank id means no active company. Every company-specific request below is
                // skipped and esAdmin is false.
                val empresaId = sesion.empresaActivaId ?: ""

                val empresas = empresaRepository.listarEmpresas().getOrNull().orEmpty()
                val razonSocial = empresas.firstOrNull { it.id == empresaId }?.razonSocial.orEmpty()
                val rifEmpresa = empresas.firstOrNull { it.id == empresaId }?.rif.orEmpty()
                // 75.0 is used when the active company isn't in the list or the list failed to
                // load.
                val porcentajeDefault = empresas.firstOrNull { it.id == empresaId }?.porcentajeRetencionDefault ?: 75.0

                // ¿Es administrador titular de esta empresa?
                val esAdmin = if (empresaId.isBlank()) false else {
                    // If the call fails, the last known esAdmin is kept so a network error doesn't
                    // drop an admin to the non-admin view.
                    empresaRepository.esAdminEmpresa(empresaId).getOrNull() ?: _uiState.value.esAdmin
                }

                // Responsable completo (solo admin) y estado resumido (no admin).
                val responsable = if (empresaId.isBlank() || !esAdmin) null else {
                    // Only admins get the full responsable and only non-admins get the summary
                    // estado, so at most one of the two is non-null.
                    empresaRepository.obtenerResponsable(empresaId).getOrNull()
                }
                val estado = if (empresaId.isBlank() || esAdmin) null else {
                    empresaRepository.estadoResponsable(empresaId).getOrNull()
                }

                val verificado = responsable?.verificado == true || estado?.verificado == true
                // The rejected state comes only from the full responsable, so non-admins never get
                // the rejection banner.
                val rechazado = responsable?.rechazado == true
                val aviso = calcularAviso(verificado, rechazado)

                // A null aviso keeps the previous one, so a pending banner stays until
                // avisoMostrado() clears it.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        empresaId = empresaId,
                        empresaNombre = razonSocial,
                        empresaRif = rifEmpresa,
                        porcentajeRetencion = porcentajeDefault,
                        esAdmin = esAdmin,
                        tieneResponsable = responsable != null || (estado?.existe == true),
                        responsableVerificado = verificado,
                        responsableRechazado = rechazado,
                        motivoRechazo = responsable?.motivoRechazo,
                        ocrEstado = responsable?.ocrEstado,
                        aviso = aviso ?: it.aviso,
                    )
                }
                // Store these only after calcularAviso has read the old values; updating them
                // earlier would hide every transition.
                verificadoPrevio = verificado
                rechazadoPrevio = rechazado

                if (empresaId.isNotBlank()) {
                    // Period, quincena and its end date all come from the same hoy, so they can't
                    // straddle a fortnight boundary.
                    val hoy = CalculoRetencion.hoyVenezuela()
                    _uiState.update {
                        it.copy(cierreQuincena = CalculoRetencion.finDeQuincena(hoy))
                    }

                    // On failure the previous resumen and creditos stay in the state instead of
                    // being cleared.
                    retencionRepository
                        .resumenQuincena(empresaId, CalculoRetencion.periodo(hoy), CalculoRetencion.quincena(hoy))
                        .getOrNull()?.let { resumen -> _uiState.update { it.copy(resumen = resumen) } }

                    // Estado de créditos fiscales.
                    creditosRepository.estado(empresaId).getOrNull()?.let { creditos ->
                        _uiState.update { it.copy(saldoCreditos = creditos) }
                    }
                }

                // Mostrar el tutorial de Inicio si la sesión está iniciada y aún no se ha visto.
                if (!tutorialEvaluado) {
                    // Set before the checks, so the tutorial is evaluated once per ViewModel even
                    // if the user isn't logged in yet.
                    tutorialEvaluado = true
                    val sesionActual = sessionManager.current()
                    if (sesionActual.isLoggedIn && !onboardingPrefs.tutorialHomeVisto()) {
                        _uiState.update { it.copy(mostrarTutorial = true) }
                    }
                }
            } finally {
                cargaEnProgreso = false
            }
        }
    }

    /**
     * Genera el mensaje del banner cuando cambia el estado de verificación.
     * Devuelve null si no hay transición relevante (no sobreescribe un aviso pendiente).
     */
    private fun calcularAviso(nuevoVerificado: Boolean, nuevoRechazado: Boolean): String? {
        // The first load only records a baseline, so no banner is shown then. A null
        // rechazadoPrevio never equals false, so it can't trigger the rejection message either.
        val antes = verificadoPrevio ?: return null // primera carga: no hay "transición"
        return when {
            nuevoVerificado && antes == false ->
                "¡Tu empresa fue verificada! Ya puedes crear retenciones."
            nuevoRechazado && rechazadoPrevio == false ->
                "La verificación del responsable fue rechazada."
            else -> null
        }
    }

    /** El usuario cerró el banner de notificación. */
    fun avisoMostrado() = _uiState.update { it.copy(aviso = null) }

    // ── Sondeo periódico para reflejar la verificación del admin ───────

    /** Bucle de sondeo activo. Se cancela en [detenerSondeo]. */
    private var sondeoJob: Job? = null

    /** Inicia el sondeo. Idempotente. */
    fun iniciarSondeo() {
        if (sondeoJob?.isActive == true) return
        sondeoJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the first refresh runs 30 s after starting. A tick is
                // skipped if a load is still running.
                delay(INTERVALO_SONDEO) // 30 s entre intentos
                refrescar()
            }
        }
    }

    /** Detiene el sondeo. */
    fun detenerSondeo() {
        sondeoJob?.cancel()
        sondeoJob = null
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            _uiState.update { it.copy(loggedOut = true) }
        }
    }
}
