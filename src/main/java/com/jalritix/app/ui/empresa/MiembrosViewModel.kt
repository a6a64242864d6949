package com.jalritix.app.ui.empresa

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.model.Invitacion
import com.jalritix.app.domain.model.Miembro
import com.jalritix.app.domain.model.RolMiembro
import com.jalritix.app.domain.repository.MiembrosRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel de la gestión de miembros de una empresa.
 *
 * - Carga del repositorio los miembros, las invitaciones pendientes y la actividad reciente.
 * - **Invitación por código**: el repositorio crea el código; el ViewModel lo muestra en un
 *   diálogo y da un mensaje inline si el email (opcional) no es un correo válido.
 * - **Revocar una invitación** y **cambiar el rol** de un miembro: el resultado, de éxito o de
 *   error, se muestra como aviso y la lista se recarga tras un éxito.
 * - **"Quitar de la empresa"**: la pantalla pide confirmación en un diálogo; el ViewModel
 *   recuerda a qué miembro apunta. Tras quitarlo, recarga la lista.
 */
@HiltViewModel
class MiembrosViewModel @Inject constructor(
    private val miembrosRepository: MiembrosRepository,
    sessionManager: SessionManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val empresaId: String = savedStateHandle["empresaId"] ?: ""

    private val _uiState = MutableStateFlow(MiembrosUiState())
    val uiState: StateFlow<MiembrosUiState> = _uiState.asStateFlow()

    init {
        // Guarda el id del usuario de la sesión actual.
        viewModelScope.launch {
            // A session without a userId leaves this empty, so no member matches the current user.
            _uiState.update { it.copy(miUsuarioId = sessionManager.current().userId.orEmpty()) }
        }
        cargar()
    }

    /** (Re)carga miembros, invitaciones vigentes y actividad reciente de la empresa. */
    fun cargar() {
        // This is set before launching so the screen shows the loading flag at once, even before
        // the first call suspends.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // The three calls run one after another in the same coroutine. A load takes as long as
            // all three combined.
            val miembros = miembrosRepository.listarMiembros(empresaId)
            val invitaciones = miembrosRepository.listarInvitaciones(empresaId)
            val actividad = miembrosRepository.listarActividad(empresaId)
            // Only a failure listing members counts as a load error. If invitations or activity
            // fail, those lists become empty and nothing is shown. On an error the previous lists
            // stay in the state, because this copy leaves them untouched.
            miembros.exceptionOrNull()?.let { e ->
                _uiState.update { it.copy(isLoading = false, error = e.toUserMessage()) }
                return@launch
            }
            _uiState.update {
                it.copy(
                    isLoading = false,
                    miembros = miembros.getOrElse { emptyList() },
                    // Solo las invitaciones pendientes.
                    invitacionesPendientes = invitaciones.getOrElse { emptyList() }.filter { it.pendiente },
                    actividad = actividad.getOrElse { emptyList() },
                )
            }
        }
    }

    // --- "Invitar con código" -----------------------------------------------

    /** Abre el diálogo para generar una invitación; arranca como operador, sin email. */
    fun abrirInvitar() = _uiState.update {
        // Clearing codigoGenerado and the error means a reopened dialog never shows the result of
        // a previous invitation.
        it.copy(
            mostrarInvitar = true,
            invitarRol = RolMiembro.OPERADOR,
            invitarEmail = "",
            invitarError = null,
            codigoGenerado = null,
        )
    }

    /** Cierra el diálogo; si se generó un código, recarga la lista de invitaciones vigentes. */
    fun cerrarInvitar() {
        // This must be read before the update below clears codigoGenerado, or the reload would
        // never run.
        val seGeneroCodigo = _uiState.value.codigoGenerado != null
        _uiState.update { it.copy(mostrarInvitar = false, invitarError = null, codigoGenerado = null) }
        if (seGeneroCodigo) cargar()
    }

    /**
     * Any edit clears the inline error, so a stale message never sits next to corrected input.
     */
    fun onInvitarRolChange(rol: RolMiembro) = _uiState.update { it.copy(invitarRol = rol, invitarError = null) }

    fun onInvitarEmailChange(v: String) = _uiState.update { it.copy(invitarEmail = v, invitarError = null) }

    /** Genera el código de invitación. Si el email es inválido, muestra un mensaje inline. */
    fun generarInvitacion() {
        // This snapshot fixes the role sent for this request. Changing the role while the code is
        // being generated does not affect it.
        val s = _uiState.value
        val email = s.invitarEmail.trim()
        // The only check is for an '@'. An email that is empty or only spaces is accepted and sent
        // as null.
        if (email.isNotEmpty() && !email.contains("@")) {
            _uiState.update { it.copy(invitarError = "El correo no es válido.") }
            return
        }
        _uiState.update { it.copy(invitando = true, invitarError = null) }
        viewModelScope.launch {
            miembrosRepository.crearInvitacion(empresaId, s.invitarRol, email.ifBlank { null })
                .onSuccess { codigo -> _uiState.update { it.copy(invitando = false, codigoGenerado = codigo) } }
                .onFailure { e -> _uiState.update { it.copy(invitando = false, invitarError = e.toUserMessage()) } }
        }
    }

    /** El texto que se comparte fuera de la app con el código de invitación. */
    fun mensajeParaCompartir(): String {
        val codigo = _uiState.value.codigoGenerado
        // With no generated code, the text ends right after the colon.
        return "Te invito a unirte a mi empresa en JalriTix. Abre la app, entra en " +
            "\"Unirse con código\" y usa este código (vence en 7 días): ${codigo ?: ""}"
    }

    // --- Revocar una invitación ---------------------------------------------

    /** Revoca [invitacion] y, si lo logra, recarga la lista. */
    fun revocarInvitacion(invitacion: Invitacion) {
        // procesando is shared with cambiarRol. Whichever finishes first resets it for both.
        _uiState.update { it.copy(procesando = true) }
        viewModelScope.launch {
            miembrosRepository.revocarInvitacion(invitacion.id)
                .onSuccess {
                    _uiState.update { it.copy(procesando = false, aviso = "Invitación revocada.") }
                    // Recarga para reflejar el estado actual.
                    cargar()
                }
                .onFailure { e -> _uiState.update { it.copy(procesando = false, aviso = e.toUserMessage()) } }
        }
    }

    // --- "Cambiar rol" --------------------------------------------------------

    /**
     * Cambia el rol de [miembro] a [rol]. El resultado, de éxito o de error, queda en
     * [MiembrosUiState.aviso]. Un cambio a un rol ya vigente no hace ninguna llamada.
     */
    fun cambiarRol(miembro: Miembro, rol: RolMiembro) {
        // Nothing is flagged and no call is made, so no aviso appears for a no-op change.
        if (miembro.rol == rol) return
        _uiState.update { it.copy(procesando = true) }
        viewModelScope.launch {
            miembrosRepository.cambiarRol(empresaId, miembro.usuarioId, rol)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            procesando = false,
                            aviso = "${miembro.nombreMostrable} ahora es ${rol.etiqueta.lowercase()}.",
                        )
                    }
                    // Recarga para que el nuevo rol se vea en la fila.
                    cargar()
                }
                .onFailure { e -> _uiState.update { it.copy(procesando = false, aviso = e.toUserMessage()) } }
        }
    }

    // --- "Quitar de la empresa" (con confirmación) ---------------------------

    /** Abre el diálogo de confirmación para quitar [miembro] de la empresa. */
    fun abrirQuitar(miembro: Miembro) = _uiState.update {
        // Opening the dialog clears a previous quitarError, so an error from another member never
        // carries over.
        it.copy(miembroAQuitar = miembro, quitarError = null)
    }

    fun cerrarQuitar() = _uiState.update { it.copy(miembroAQuitar = null, quitarError = null) }

    /**
     * Quita de la empresa al miembro del diálogo de confirmación; un error queda en
     * [MiembrosUiState.quitarError].
     */
    fun quitarMiembro() {
        // This does nothing if no member is targeted by the confirmation dialog.
        val miembro = _uiState.value.miembroAQuitar ?: return
        _uiState.update { it.copy(quitando = true, quitarError = null) }
        viewModelScope.launch {
            // The member captured at the start is the one removed and named in the aviso, even if
            // the dialog target changes meanwhile.
            miembrosRepository.quitarMiembro(empresaId, miembro.usuarioId)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            quitando = false,
                            miembroAQuitar = null,
                            aviso = "${miembro.nombreMostrable} ya no es miembro de la empresa.",
                        )
                    }
                    // Recarga para que el miembro desaparezca de la lista.
                    cargar()
                }
                .onFailure { e ->
                    // El diálogo sigue abierto para que el usuario vea el error y reintente
                    // o cancele.
                    _uiState.update { it.copy(quitando = false, quitarError = e.toUserMessage()) }
                }
        }
    }

    /** El aviso ya se mostró; el ViewModel lo descarta. */
    fun avisoMostrado() = _uiState.update { it.copy(aviso = null) }
}
