package com.jalritix.app.data.repository

import com.jalritix.app.data.remote.dto.ActividadMiembroDto
import com.jalritix.app.data.remote.dto.InvitacionDto
import com.jalritix.app.data.remote.dto.MiembroDto
import com.jalritix.app.domain.model.ActividadMiembro
import com.jalritix.app.domain.model.Invitacion
import com.jalritix.app.domain.model.Miembro
import com.jalritix.app.domain.model.RolMiembro
import java.time.OffsetDateTime
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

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
    // A missing or unparseable timestamp becomes null instead of failing the whole activity
    // mapping.
    val cuando = creado_en?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }
    // Cae al email si el miembro no tiene nombre: "alguien@correo.example cambió el rol…".
    val quien = nombreMostrable(actor_nombre, actor_apellido, actor_email) ?: "Un usuario"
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
    // A missing first or last name is dropped, so nombre "Ana" with no apellido gives "Ana" with
    // no trailing space.
    val por = listOfNotNull(nombre, apellido).joinToString(" ")
    // If both names are absent, the result is "" and falls to the email; a blank email also
    // becomes null.
    return por.ifBlank { email }?.ifBlank { null }
}

// Rol guardado en el detalle JSON de la actividad bajo la clave dada, si lo hay.
private fun ActividadMiembroDto.detalleRol(clave: String): RolMiembro? =
    detalle?.get(clave)?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }
        ?.let { RolMiembro.fromValor(it) }

// ── Invitaciones ────────────────────────────────────────────────────────────
internal fun InvitacionDto.toDomain(): Invitacion {
    // An unparseable expira_en leaves expiraEn null instead of discarding the invitation.
    return Invitacion(
        id = id,
        rol = RolMiembro.fromValor(rol),
        emailEsperado = email_esperado,
        estado = estado,
        expiraEn = runCatching { OffsetDateTime.parse(expira_en).toInstant() }.getOrNull(),
    )
}
