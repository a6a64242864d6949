package com.jalritix.app.ui.navigation

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.session.Session
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.domain.model.AvisoActualizacion
import com.jalritix.app.domain.model.AvisoTerminos
import com.jalritix.app.domain.model.OrigenAceptacion
import com.jalritix.app.domain.repository.ActualizacionRepository
import com.jalritix.app.domain.repository.TerminosRepository
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Decide a qué ruta arranca la navegación según el estado de la sesión, y centraliza
 * el chequeo remoto del manifiesto de actualizaciones y la re-aceptación de
 * los Términos de Uso.
 *
 * El [startDestination] se fija una sola vez con el estado actual de la sesión y se
 * expone como `StateFlow`.
 *
 * El chequeo del manifiesto corre una vez por instancia, en paralelo con todo lo demás:
 * cualquier fallo deja [avisoActualizacion] en null y la app se comporta exactamente
 * como antes. No bloquea el arranque ni cambia el `startDestination`.
 *
 * La re-aceptación de términos escucha reactivamente a [isLoggedIn] junto con la
 * versión publicada en el manifiesto. Si el usuario logueado no aceptó la versión
 * publicada, [terminosPendientes] pasa a tener un estado que debe aceptar para seguir.
 *
 * Anti-loop: [terminosChequeados] se vuelve `true` en cuanto arranca el chequeo para el
 * usuario logueado actual, para que re-emisiones de `isLoggedIn` no puedan disparar el
 * mismo chequeo dos veces salvo que el usuario cierre sesión entre medio.
 */
@HiltViewModel
class RootViewModel @Inject constructor(
    private val sessionManager: SessionManager,
    private val actualizacionRepository: ActualizacionRepository,
    private val terminosRepository: TerminosRepository
) : ViewModel() {

    private val _startDestination = MutableStateFlow<String?>(null)
    val startDestination: StateFlow<String?> = _startDestination.asStateFlow()

    private val _avisoActualizacion = MutableStateFlow<AvisoActualizacion?>(null)
    val avisoActualizacion: StateFlow<AvisoActualizacion?> = _avisoActualizacion.asStateFlow()

    private val _terminosPendientes = MutableStateFlow<TerminosPendientesUiState?>(null)
    val terminosPendientes: StateFlow<TerminosPendientesUiState?> = _terminosPendientes.asStateFlow()

    /** null mientras dura la carga inicial de la sesión; `true`/`false` una vez se sabe si hay sesión. */
    val isLoggedIn: StateFlow<Boolean?> = sessionManager.session
        .map<Session, Boolean?> { it.isLoggedIn }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** ¿Ya se chequeó la aceptación de términos para la sesión actual? Se reinicia al cerrar sesión. */
    private var terminosChequeados = false

    /** Última versión de términos publicada del manifiesto (si la trajo); se usa al reactivarse [isLoggedIn]. */
    private val _terminosRemotos = MutableStateFlow<AvisoTerminos?>(null)

    init {
        viewModelScope.launch {
            // This is read once, so later session changes do not move startDestination.
            val sesion = sessionManager.current()
            _startDestination.value = when {
                !sesion.isLoggedIn -> "login"
                sesion.hasEmpresaActiva -> "home"
                else -> "empresas"
            }
        }

        viewModelScope.launch {
            actualizacionRepository.consultarManifiesto(14)
                .onSuccess {
                    _avisoActualizacion.value = it.avisoActualizacion
                    // Terms are published only on success, which is what unblocks the check in the
                    // combine below.
                    _terminosRemotos.value = AvisoTerminos(it.versionTerminos, it.notasTerminos)
                }
            // Deliberadamente fallo silencioso: ante cualquier error simplemente
            // no se muestra ningún aviso y la app arranca normal.
        }

        viewModelScope.launch {
            // collectLatest cancels a check still running, including one waiting in the retry
            // delay, when a new login/terms pair arrives. Because the flag was already set, that
            // check is not restarted until logout.
            combine(isLoggedIn, _terminosRemotos) { logueado, terminos -> logueado to terminos }
                .collectLatest { (logueado, terminos) ->
                    when {
                        logueado != true -> {
                            // Logout, or a session still loading, resets the flag and clears the
                            // pending dialog, so the next login checks again.
                            terminosChequeados = false
                            _terminosPendientes.value = null
                        }
                        // If the manifest fails, terms stay null and the check never runs for this
                        // instance.
                        terminos == null -> { /* esperar a que el manifiesto traiga una versión */ }
                        !terminosChequeados -> {
                            // The flag is set before the suspending check so that re-emissions
                            // during it cannot start a second check.
                            terminosChequeados = true
                            chequearAceptacion(terminos)
                        }
                    }
                }
        }
    }

    private suspend fun chequearAceptacion(remotos: AvisoTerminos) {
        val aceptadaLocal = terminosRepository.ultimaVersionAceptada().getOrElse {
            // Si la consulta falla, se salta el chequeo esta vez.
            return
        }
        val requiere = requiereReaceptacionTerminos(aceptadaLocal, remotos.version)
        // Borde del registro: justo después del alta la aceptación puede no estar registrada
        // todavía y la consulta devuelve null. Una espera corta y un reintento resuelven el
        // borde; si el reintento falla se mantiene el resultado de la primera consulta.
        val aplicar = if (requiere && aceptadaLocal == null) {
            delay(GRACIA_REGISTRO_MS)
            val reintento = terminosRepository.ultimaVersionAceptada()
            if (reintento.isSuccess) requiereReaceptacionTerminos(reintento.getOrNull(), remotos.version)
            else requiere
        } else {
            requiere
        }
        // Solo se bloquea la app si en el ínterin no se cerró sesión.
        if (aplicar && isLoggedIn.value == true) {
            _terminosPendientes.value = TerminosPendientesUiState(aviso = remotos)
        }
    }

    fun aceptarTerminos() {
        val estado = _terminosPendientes.value ?: return
        // Repeated taps are ignored while a registration is in flight.
        if (estado.isLoading) return
        _terminosPendientes.value = estado.copy(isLoading = true, error = null)
        viewModelScope.launch {
            terminosRepository.registrarAceptacion(
                estado.aviso.version,
                OrigenAceptacion.REACEPTACION
            ).onSuccess {
                _terminosPendientes.value = null
            }.onFailure {
                // The state is rebuilt from the captured copy, so the same terms version stays
                // shown, with the error message added.
                _terminosPendientes.value = estado.copy(
                    isLoading = false,
                    error = "No se pudo registrar la aceptación. Revisa tu conexión e intenta de nuevo."
                )
            }
        }
    }

    fun descartarAvisoActualizacion() {
        // La actualización obligatoria no se puede descartar.
        val aviso = _avisoActualizacion.value ?: return
        // A mandatory notice stays visible. Only optional ones are cleared.
        if (!aviso.obligatoria) _avisoActualizacion.value = null
    }

    private companion object {
        /**
         * Three seconds of grace before retrying the acceptance lookup.
         */
        const val GRACIA_REGISTRO_MS = 3_000L
    }
}

// Hay que volver a aceptar si nunca se aceptaron los terminos o si la
// version aceptada es anterior a la vigente en remoto.
fun requiereReaceptacionTerminos(
    aceptada: Int?,
    remota: Int
): Boolean = aceptada == null || aceptada < remota
