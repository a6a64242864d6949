package com.jalritix.app.core.session

/**
 * Sesión guardada del usuario: tokens, id y empresa activa. Todo es null sin sesión.
 */
data class Session(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val userId: String? = null,
    val empresaActivaId: String? = null,
) {
    /** Un token vacío cuenta como sin sesión. */
    val isLoggedIn: Boolean
        get() = !accessToken.isNullOrBlank()

    /** "" también significa sin empresa activa. */
    val hasEmpresaActiva: Boolean
        get() = !empresaActivaId.isNullOrBlank()
}
