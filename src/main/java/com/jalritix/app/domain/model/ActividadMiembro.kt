package com.jalritix.app.domain.model

import java.time.Instant

/**
 * Evento del historial de cambios del equipo. `texto` arma el renglón legible en español.
 */
data class ActividadMiembro(
    val id: String,
    val accion: String,
    val creadoEn: Instant?,
    val actor: String,
    val afectado: String?,
    val rol: RolMiembro?,
    val rolAnterior: RolMiembro?,
    val rolNuevo: RolMiembro?,
) {
    /** Renglón legible en español según la acción registrada. */
    val texto: String get() {
        // A null afectado falls back to a generic noun so the sentences stay complete.
        val afectadoNombre = afectado ?: "un miembro"
        // Unknown accion values get a generic sentence instead of failing.
        return when (accion) {
            "crear_invitacion" -> "$actor creó una invitación${sufijoRol()}"
            "revocar_invitacion" -> "$actor revocó una invitación${sufijoRol()}"
            "aceptar_invitacion" ->
                "$actor se unió a la empresa" +
                    (rol?.let { " como ${it.etiqueta.lowercase()}" } ?: "")
            "quitar_miembro" -> "$actor quitó a $afectadoNombre de la empresa"
            "cambiar_rol_miembro" -> buildString {
                append("$actor cambió el rol de $afectadoNombre")
                // Either role may be null, and each missing part is left out. With only rolNuevo
                // set, the text reads "<actor> cambió el rol de <afectado> a <rol>".
                rolAnterior?.let { append(" de ${it.etiqueta.lowercase()}") }
                rolNuevo?.let { append(" a ${it.etiqueta.lowercase()}") }
            }
            else -> "$actor realizó una acción sobre el equipo"
        }
    }

    /** " de <rol>" si hay un rol implicado; si no, cadena vacía. */
    private fun sufijoRol(): String = rol?.let { " de ${it.etiqueta.lowercase()}" } ?: ""
}
