/*
 * Holds the state for a screen that lists, selects, creates, edits and deletes companies, and
 * joins one with an invitation code. Every action writes into one MutableStateFlow of
 * EmpresaUiState, exposed read-only as uiState. Repository calls run in viewModelScope, and their
 * Result is folded back into the state, with failures turned into text by toUserMessage. Each
 * dialog follows the same order: an abrir method resets its fields, the on*Change methods edit
 * them and clear errors, and eliminar, unirse or guardar validate a snapshot, set a busy flag and
 * call the repository. Navigation is signalled through the navigateHome and empresaCreadaId flags.
 */
package com.jalritix.app.ui.empresa

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.domain.model.Empresa
import com.jalritix.app.domain.model.ResultadoUnirse
import com.jalritix.app.domain.repository.AuthRepository
import com.jalritix.app.domain.repository.EmpresaRepository
import com.jalritix.app.domain.validation.ValidadorDocumento
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Selector / CRUD de empresas.
 */
@HiltViewModel
class EmpresaViewModel @Inject constructor(
    private val empresaRepository: EmpresaRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * All writes go through update, which applies each change to the latest value, so coroutines
     * finishing in any order keep each other's fields.
     */
    private val _uiState = MutableStateFlow(EmpresaUiState())
    val uiState: StateFlow<EmpresaUiState> = _uiState.asStateFlow()

    /**
     * The list starts loading as soon as the ViewModel exists, so the first state the UI collects
     * may already have isLoading set.
     */
    init {
        cargar()
    }

    fun cargar() {
        // The old error is cleared before the request so a stale message does not stay on screen.
        // isLoading is reset on both the success and the failure path.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            empresaRepository.listarEmpresas()
                .onSuccess { lista -> _uiState.update { it.copy(isLoading = false, empresas = lista) } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.toUserMessage()) } }
        }
    }

    fun seleccionar(empresaId: String) {
        // navigateHome is raised only after seleccionarEmpresa has returned. Its return value is
        // not read here.
        viewModelScope.launch {
            empresaRepository.seleccionarEmpresa(empresaId)
            _uiState.update { it.copy(navigateHome = true) }
        }
    }

    /** La navegación ya abrió la empresa creada. */
    fun empresaCreadaAtendida() = _uiState.update { it.copy(empresaCreadaId = null) }

    fun logout() {
        // Only the repository is called; no field of the UI state changes.
        viewModelScope.launch { authRepository.logout() }
    }

    // ---- CRUD ----

    fun abrirCrear() {
        // A null empresaEnEdicion is what makes guardar create instead of update. The form starts
        // empty, with 75 as the default percentage.
        _uiState.update {
            it.copy(
                mostrarCrear = true,
                empresaEnEdicion = null,
                crearError = null,
                rif = "",
                rifError = null,
                razonSocial = "",
                direccion = "",
                direccionError = null,
                porcentaje = "75",
            )
        }
    }

    fun abrirEditar(empresa: Empresa) {
        _uiState.update {
            it.copy(
                mostrarCrear = true,
                empresaEnEdicion = empresa,
                crearError = null,
                rif = empresa.rif,
                rifError = null,
                razonSocial = empresa.razonSocial,
                direccion = empresa.direccion ?: "",
                direccionError = null,
                porcentaje = BigDecimal.valueOf(empresa.porcentajeRetencionDefault).stripTrailingZeros().toPlainString(),
            )
        }
    }

    fun cerrarCrear() {
        // Form fields are kept; only the next abrirCrear or abrirEditar overwrites them.
        _uiState.update { it.copy(mostrarCrear = false, empresaEnEdicion = null) }
    }

    // ---- Eliminar ----

    fun abrirEliminar(empresa: Empresa) {
        // Marks the company to delete and empties the typed confirmation, so a previous entry
        // cannot satisfy the check.
        _uiState.update { it.copy(empresaAEliminar = empresa, confirmacionEliminar = "", eliminarError = null) }
    }

    fun cerrarEliminar() {
        _uiState.update { it.copy(empresaAEliminar = null, confirmacionEliminar = "", eliminarError = null) }
    }

    fun onConfirmacionEliminarChange(v: String) {
        _uiState.update { it.copy(confirmacionEliminar = v, eliminarError = null) }
    }

    /**
     * Solo se ejecuta si hay una empresa marcada y la confirmación es válida.
     */
    fun eliminar() {
        val empresa = _uiState.value.empresaAEliminar ?: return
        // Both guards read the current snapshot and return without setting any error.
        if (!_uiState.value.confirmacionEliminarValida) return
        _uiState.update { it.copy(eliminando = true, eliminarError = null) }
        viewModelScope.launch {
            empresaRepository.eliminarEmpresa(empresa.id)
                .onSuccess {
                    _uiState.update {
                        it.copy(eliminando = false, empresaAEliminar = null, confirmacionEliminar = "")
                    }
                    // After a successful delete the list is reloaded through cargar, which also
                    // toggles isLoading.
                    cargar()
                }
                .onFailure { e -> _uiState.update { it.copy(eliminando = false, eliminarError = e.toUserMessage()) } }
        }
    }

    // ---- Unirse con código ----

    fun abrirUnirse() {
        _uiState.update { it.copy(mostrarUnirse = true, codigoInvitacion = "", unirseError = null) }
    }

    fun cerrarUnirse() {
        _uiState.update { it.copy(mostrarUnirse = false, codigoInvitacion = "", unirseError = null) }
    }

    fun onCodigoInvitacionChange(v: String) {
        _uiState.update { it.copy(codigoInvitacion = v, unirseError = null) }
    }

    /**
     * Canjea el código de invitación; si tiene éxito, selecciona esa empresa.
     */
    fun unirse() {
        // The code is trimmed, so "  ABC " is sent as "ABC". A whitespace-only entry gets the
        // message below and makes no network call.
        val codigo = _uiState.value.codigoInvitacion.trim()
        if (codigo.isBlank()) {
            _uiState.update { it.copy(unirseError = "Ingresa el código de invitación.") }
            return
        }
        _uiState.update { it.copy(uniendo = true, unirseError = null) }
        viewModelScope.launch {
            empresaRepository.unirseConCodigo(codigo)
                .onSuccess { resultado ->
                    when (resultado) {
                        is ResultadoUnirse.Exito -> {
                            // The joined company is selected before the state asks for navigation
                            // to home.
                            empresaRepository.seleccionarEmpresa(resultado.empresa.id)
                            _uiState.update {
                                it.copy(uniendo = false, navigateHome = true, mostrarUnirse = false)
                            }
                        }
                        else -> _uiState.update {
                            it.copy(uniendo = false, unirseError = resultado.mensajeDeCanje())
                        }
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(uniendo = false, unirseError = e.toUserMessage()) } }
        }
    }

    /** Traduce el resultado de canje a un mensaje corto para la UI. */
    private fun ResultadoUnirse.mensajeDeCanje(): String = when (this) {
        is ResultadoUnirse.Exito ->
            "" // no se muestra
        // The Exito branch only keeps the when complete, since unirse handles Exito before calling
        // this.
        ResultadoUnirse.CodigoInvalido ->
            "El código no es válido, expiró o ya fue usado. Pide uno nuevo al administrador."
        ResultadoUnirse.EmailNoCoincide ->
            "Esta invitación fue emitida para otro correo. Inicia sesión con el correo invitado."
        // The LimiteIntentos branch rounds seconds up to whole minutes with integer division. 61 s
        // gives (61+59)/60 = 2 min, 60 s gives 1, and 1 s gives 1.
        ResultadoUnirse.YaMiembro ->
            "Ya eres miembro de esta empresa."
        is ResultadoUnirse.LimiteIntentos ->
            "Demasiados intentos fallidos. Intenta de nuevo en ${(retryAfterSegundos + 59) / 60} min."
    }

    /**
     * The RIF is rechecked on every keystroke, and any earlier form-level error is cleared.
     */
    fun onRifChange(v: String) = _uiState.update {
        it.copy(rif = v, rifError = errorDeRif(v), crearError = null)
    }

    /**
     * Razón social and porcentaje are only checked in guardar, and editing them leaves crearError
     * as it is.
     */
    fun onRazonSocialChange(v: String) = _uiState.update { it.copy(razonSocial = v) }

    fun onDireccionChange(v: String) = _uiState.update { it.copy(direccion = v, direccionError = null, crearError = null) }

    fun onPorcentajeChange(v: String) = _uiState.update { it.copy(porcentaje = v) }

    /** Valida el RIF en vivo solo cuando hay texto. */
    private fun errorDeRif(rif: String): String? {
        // A blank field shows no RIF error. guardar reports the missing value through crearError
        // instead.
        if (rif.isBlank()) return null
        return ValidadorDocumento.validarRif(rif).mensaje
    }

    fun guardar() {
        val estado = _uiState.value
        // The checks run in this order, and only the first failing rule is reported.
        if (estado.rif.isBlank() || estado.razonSocial.isBlank()) {
            _uiState.update { it.copy(crearError = "RIF y razón social son obligatorios.") }
            return
        }
        if (estado.direccion.isBlank()) {
            _uiState.update { it.copy(direccionError = "La dirección es obligatoria.") }
            return
        }
        // Validación del RIF antes de tocar el backend.
        val resultadoRif = ValidadorDocumento.validarRif(estado.rif)
        // Saving is blocked by the validator's own verdict, even if no live error was shown.
        if (!resultadoRif.valido) {
            _uiState.update { it.copy(rifError = resultadoRif.mensaje) }
            return
        }
        val porcentaje = estado.porcentaje.toDoubleOrNull()
        if (porcentaje == null || porcentaje < 0 || porcentaje > 100) {
            _uiState.update { it.copy(crearError = "Porcentaje inválido (0 a 100).") }
            return
        }
        // Captured from the same snapshot as the fields, so the choice between update and create
        // matches what was on screen at submit time.
        val enEdicion = estado.empresaEnEdicion

        _uiState.update { it.copy(creando = true, crearError = null, rifError = null) }
        viewModelScope.launch {
            // Se guarda el RIF normalizado.
            val rifNormalizado = ValidadorDocumento.normalizar(estado.rif)
            if (enEdicion != null) {
                empresaRepository.actualizarEmpresa(enEdicion.id, rifNormalizado, estado.razonSocial, estado.direccion, porcentaje)
                    .onSuccess {
                        // An edit closes the dialog and reloads the list, but does not change the
                        // selected company.
                        _uiState.update { it.copy(creando = false, mostrarCrear = false, empresaEnEdicion = null) }
                        cargar()
                    }
                    .onFailure { e -> _uiState.update { it.copy(creando = false, crearError = e.toUserMessage()) } }
            } else {
                empresaRepository.crearEmpresa(rifNormalizado, estado.razonSocial, estado.direccion, porcentaje)
                    .onSuccess { empresa ->
                        // Se selecciona la empresa nueva.
                        empresaRepository.seleccionarEmpresa(empresa.id)
                        _uiState.update {
                            it.copy(creando = false, mostrarCrear = false, empresaCreadaId = empresa.id)
                        }
                    }
                    .onFailure { e -> _uiState.update { it.copy(creando = false, crearError = e.toUserMessage()) } }
            }
        }
    }
}
