package com.jalritix.app.data.repository

import com.jalritix.app.data.remote.RestApi
import com.jalritix.app.data.remote.dto.ActividadMiembroDto
import com.jalritix.app.data.remote.dto.CrearInvitacionRpcDto
import com.jalritix.app.data.remote.dto.InvitacionDto
import com.jalritix.app.data.remote.dto.ListarActividadRpcDto
import com.jalritix.app.data.remote.dto.ListarMiembrosRpcDto
import com.jalritix.app.data.remote.dto.MiembroDto
import com.jalritix.app.data.remote.dto.RevocarInvitacionUpdateDto
import com.jalritix.app.data.remote.dto.RolMiembroUpdateDto
import com.jalritix.app.domain.model.ActividadMiembro
import com.jalritix.app.domain.model.Invitacion
import com.jalritix.app.domain.model.Miembro
import com.jalritix.app.domain.model.RolMiembro
import com.jalritix.app.domain.repository.MiembrosRepository
import java.time.OffsetDateTime
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Members and invitations backed by the REST API. Every call runs on
 * [Dispatchers.IO] and wraps its outcome in a [Result].
 */
class MiembrosRepositoryImpl @Inject constructor(
    private val restApi: RestApi
) : MiembrosRepository {

    override suspend fun listarMiembros(empresaId: String): Result<List<Miembro>> = withContext(Dispatchers.IO) {
        runCatching {
            restApi.listarMiembros(ListarMiembrosRpcDto(p_empresa_id = empresaId)).map { it.toDomain() }
        }
    }

    override suspend fun listarInvitaciones(empresaId: String): Result<List<Invitacion>> = withContext(Dispatchers.IO) {
        runCatching {
            // The filter is sent as the text "eq.<empresaId>", so only invitations whose company
            // column equals that id are returned.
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
            // Revoking sets the invitation's estado to "revocada" through an update rather than
            // deleting the row.
            val rows = restApi.revocarInvitacion(
                idFilter = "eq.$invitacionId",
                body = RevocarInvitacionUpdateDto("revocada")
            )
            // An empty list means no invitation matched the id. check then throws an
            // IllegalStateException with this message, and runCatching turns it into a failed
            // Result instead of a silent success.
            check(rows.isNotEmpty()) { "No se pudo revocar la invitación." }
        }
    }

    override suspend fun cambiarRol(
        empresaId: String,
        usuarioId: String,
        rol: RolMiembro
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Both filters must match, so the role changes only for that user within that company.
            val rows = restApi.updateRolMiembro(
                empresaIdFilter = "eq.$empresaId",
                usuarioIdFilter = "eq.$usuarioId",
                body = RolMiembroUpdateDto(rol.valor)
            )
            // Zero updated rows means no member matched the company and user pair, which is
            // reported as a failure.
            check(rows.isNotEmpty()) { "No se pudo cambiar el rol del miembro." }
        }
    }

    override suspend fun quitarMiembro(
        empresaId: String,
        usuarioId: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Removal is scoped by both company and user. The returned rows let the check below
            // detect that nothing was removed.
            val rows = restApi.removeMiembro(
                empresaIdFilter = "eq.$empresaId",
                usuarioIdFilter = "eq.$usuarioId"
            )
            check(rows.isNotEmpty()) { "No se pudo quitar al miembro de la empresa." }
        }
    }
}

/**
 * Fields are copied one to one; only the role string is converted through RolMiembro.fromValor.
 */
internal fun MiembroDto.toDomain(): Miembro {
    return Miembro(
        usuarioId = usuario_id,
        email = email,
        nombre = nombre,
        apellido = apellido,
        rol = RolMiembro.fromValor(rol),
    )
}

// ── Actividad ───────────────────────────────────────────────────────────────
internal fun ActividadMiembroDto.toDomain(): ActividadMiembro {
    // A null or unparseable creado_en gives a null creadoEn instead of an exception.
    val cuando = creado_en?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }
    // Cae al email si el miembro no tiene nombre: "alguien@correo.example cambió el rol…".
    val quien = nombreMostrable(actor_nombre, actor_apellido, actor_email) ?: "Un usuario"
    // The three role fields are read from the JSON detail under their own keys. Each is null when
    // its key is absent or its value is not a primitive.
    return ActividadMiembro(
        id = id,
        accion = accion,
        creadoEn = cuando,
        actor = quien,
        afectado = nombreMostrable(afectado_nombre, afectado_apellido, afectado_email),
        rol = detalleRol("rol"),
        rolAnterior = detalleRol("rol_anterior"),
        rolNuevo = detalleRol("rol_nuevo"),
    )
}

/** "Nombre Apellido" si hay nombre; si no, el email; null si tampoco hay email. */
private fun nombreMostrable(nombre: String?, apellido: String?, email: String?): String? {
    // For example, nombre "Ana" with apellido null gives "Ana". Both null give "", which ifBlank
    // replaces with the email, and a blank email then becomes null.
    val por = listOfNotNull(nombre, apellido).joinToString(" ")
    return por.ifBlank { email }?.ifBlank { null }
}

// Rol guardado en el detalle JSON de la actividad bajo la clave dada, si lo hay.
private fun ActividadMiembroDto.detalleRol(clave: String): RolMiembro? =
    detalle?.get(clave)?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }
        ?.let { RolMiembro.fromValor(it) }

// ── Invitaciones ────────────────────────────────────────────────────────────
internal fun InvitacionDto.toDomain(): Invitacion {
    // An expira_en that does not parse as an OffsetDateTime leaves expiraEn null rather than
    // failing the invitation list.
    return Invitacion(
        id = id,
        rol = RolMiembro.fromValor(rol),
        emailEsperado = email_esperado,
        estado = estado,
        expiraEn = runCatching { OffsetDateTime.parse(expira_en).toInstant() }.getOrNull(),
    )
}
