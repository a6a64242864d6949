package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthSessionDto(
    val access_token: String? = null,
    val refresh_token: String? = null,
    val expires_in: Long? = null,
    val token_type: String? = null,
    val user: UserDto? = null,
    val id: String? = null,
    val email: String? = null
) {
    /**
     * The nested user's id wins over the top-level id.
     */
    val resolvedUserId: String?
        get() = user?.id ?: id

    /**
     * An empty or whitespace-only token counts as no session.
     */
    val hasSession: Boolean
        get() = !access_token.isNullOrBlank()

    // No session and a user without identities means the e-mail is already registered
    val esCorreoYaRegistrado: Boolean
        get() = !hasSession && user?.identities?.isEmpty() == true
}
