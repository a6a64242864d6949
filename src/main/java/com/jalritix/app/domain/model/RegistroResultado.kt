/*
 * Carries two flags: whether the user ends logged in, and whether confirmation is still required.
 */
package com.jalritix.app.domain.model

data class RegistroResultado(
    val loggedIn: Boolean,
    val requiereConfirmacion: Boolean
)
