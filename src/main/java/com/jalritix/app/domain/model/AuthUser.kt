/*
 * Pairs a user's id with an email, which may be null.
 */
package com.jalritix.app.domain.model

data class AuthUser(
    val id: String,
    val email: String?,
)
