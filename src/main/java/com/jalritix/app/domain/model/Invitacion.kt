package com.jalritix.app.domain.model

import java.time.Instant

/**
 * Invitación de grupo. Sigue vigente mientras su estado sea "pendiente" y no
 * haya pasado su fecha de expiración (si la tiene).
 */
data class Invitacion(
    val id: String,
    val rol: RolMiembro,
    val emailEsperado: String?,
    val estado: String,
    val expiraEn: Instant?      // null = sin fecha de expiración
) {
    /** true si está pendiente y no ha expirado. */
    val pendiente: Boolean get() = estado == "pendiente" && (expiraEn == null || expiraEn.isAfter(Instant.now()))
}
