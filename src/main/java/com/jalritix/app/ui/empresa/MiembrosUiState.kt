/*
 * Holds as one immutable value what the members screen needs: the members, pending invitations and
 * activity lists, plus the state of inviting and removing a member. The defaults start in loading
 * with empty lists.
 */
package com.jalritix.app.ui.empresa

import com.jalritix.app.domain.model.ActividadMiembro
import com.jalritix.app.domain.model.Invitacion
import com.jalritix.app.domain.model.Miembro
import com.jalritix.app.domain.model.RolMiembro

/**
 * As a data class, it changes through copy(), which keeps every field not passed. A new invite
 * starts with the OPERADOR role and an empty email.
 */
data class MiembrosUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val miembros: List<Miembro> = emptyList(),
    val invitacionesPendientes: List<Invitacion> = emptyList(),
    val actividad: List<ActividadMiembro> = emptyList(),
    val miUsuarioId: String = "",
    // Invitación
    val mostrarInvitar: Boolean = false,
    val invitarRol: RolMiembro = RolMiembro.OPERADOR,
    val invitarEmail: String = "",
    val invitando: Boolean = false,
    val invitarError: String? = null,
    val codigoGenerado: String? = null,
    // Quitar
    val miembroAQuitar: Miembro? = null,
    val quitando: Boolean = false,
    val quitarError: String? = null,
    val procesando: Boolean = false,
    val aviso: String? = null,
)
