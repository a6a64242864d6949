package com.jalritix.app.domain.repository

import com.jalritix.app.domain.model.ActividadMiembro
import com.jalritix.app.domain.model.Invitacion
import com.jalritix.app.domain.model.Miembro
import com.jalritix.app.domain.model.RolMiembro

/**
 * Members, invitations and activity of one company; every call reports failure through Result.
 */
interface MiembrosRepository {
    /** Miembros de la empresa. */
    suspend fun listarMiembros(empresaId: String): Result<List<Miembro>>

    /** Invitaciones de la empresa. */
    suspend fun listarInvitaciones(empresaId: String): Result<List<Invitacion>>

    /** Bitácora de actividad de la empresa. */
    suspend fun listarActividad(empresaId: String): Result<List<ActividadMiembro>>

    /** Genera la invitación y devuelve su código. */
    suspend fun crearInvitacion(
        empresaId: String,
        rol: RolMiembro,
        emailEsperado: String?,
    ): Result<String>

    /**
     * Takes only the invitation id, with no empresaId.
     */
    suspend fun revocarInvitacion(invitacionId: String): Result<Unit>

    /**
     * A member is addressed by empresaId and usuarioId together.
     */
    suspend fun cambiarRol(empresaId: String, usuarioId: String, rol: RolMiembro): Result<Unit>

    suspend fun quitarMiembro(empresaId: String, usuarioId: String): Result<Unit>
}
