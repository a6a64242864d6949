package com.jalritix.app.data.repository

import com.jalritix.app.data.remote.RestApi
import com.jalritix.app.data.remote.dto.CrearInvitacionRpcDto
import com.jalritix.app.data.remote.dto.ListarActividadRpcDto
import com.jalritix.app.data.remote.dto.ListarMiembrosRpcDto
import com.jalritix.app.data.remote.dto.RevocarInvitacionUpdateDto
import com.jalritix.app.data.remote.dto.RolMiembroUpdateDto
import com.jalritix.app.domain.model.ActividadMiembro
import com.jalritix.app.domain.model.Invitacion
import com.jalritix.app.domain.model.Miembro
import com.jalritix.app.domain.model.RolMiembro
import com.jalritix.app.domain.repository.MiembrosRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Members and invitations backed by the REST API. Every call runs on
 * [Dispatchers.IO] and wraps its outcome in a [Result].
 */
class MiembrosRepositoryImpl @Inject constructor(
    private val restApi: RestApi
) : MiembrosRepository {

    override suspend fun listarMiembros(empresaId: String): Result<List<Miembro>> = withContext(Dispatchers.IO) {
        // An exception from the call or from mapping ends up in the Result instead of being
        // thrown.
        runCatching {
            restApi.listarMiembros(ListarMiembrosRpcDto(p_empresa_id = empresaId)).map { it.toDomain() }
        }
    }

    override suspend fun listarInvitaciones(empresaId: String): Result<List<Invitacion>> = withContext(Dispatchers.IO) {
        runCatching {
            // Filter values go in the "eq.<value>" form, so only rows whose empresa id equals this
            // one come back.
            restApi.getInvitaciones(empresaIdFilter = "eq.$empresaId").map { it.toDomain() }
        }
    }

    override suspend fun listarActividad(empresaId: String): Result<List<ActividadMiembro>> = withContext(Dispatchers.IO) {
        runCatching {
            restApi.listarActividadMiembros(ListarActividadRpcDto(p_empresa_id = empresaId))
                .map { it.toDomain() }
        }
    }

    override suspend fun crearInvitacion(
        empresaId: String,
        rol: RolMiembro,
        emailEsperado: String?
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // A blank or whitespace-only expected email is sent as null, and any other value is
            // trimmed first.
            restApi.crearInvitacion(
                CrearInvitacionRpcDto(
                    p_empresa_id = empresaId,
                    p_rol = rol.valor,
                    p_email_esperado = emailEsperado?.trim()?.takeIf { it.isNotBlank() }
                )
            )
        }
    }

    override suspend fun revocarInvitacion(invitacionId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val rows = restApi.revocarInvitacion(
                idFilter = "eq.$invitacionId",
                body = RevocarInvitacionUpdateDto("revocada")
            )
            // An update that matches no row comes back as an empty list rather than an error, so
            // check turns that into a failed Result carrying this message.
            check(rows.isNotEmpty()) { "No se pudo revocar la invitación." }
        }
    }

    override suspend fun cambiarRol(
        empresaId: String,
        usuarioId: String,
        rol: RolMiembro
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val rows = restApi.updateRolMiembro(
                empresaIdFilter = "eq.$empresaId",
                usuarioIdFilter = "eq.$usuarioId",
                body = RolMiembroUpdateDto(rol.valor)
            )
            // Zero rows means no membership matched both filters, so the role change is reported
            // as failed.
            check(rows.isNotEmpty()) { "No se pudo cambiar el rol del miembro." }
        }
    }

    override suspend fun quitarMiembro(
        empresaId: String,
        usuarioId: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val rows = restApi.removeMiembro(
                empresaIdFilter = "eq.$empresaId",
                usuarioIdFilter = "eq.$usuarioId"
            )
            // As above, an empty response means nothing was removed.
            check(rows.isNotEmpty()) { "No se pudo quitar al miembro de la empresa." }
        }
    }
}
