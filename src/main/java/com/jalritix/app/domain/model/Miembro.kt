/*
 * Models a member with a role; nombreMostrable joins whichever names are non-null with a space,
 * falling back to email, then "Sin nombre".
 */
package com.jalritix.app.domain.model

data class Miembro(
    val usuarioId: String,
    val email: String?,
    val nombre: String?,
    val apellido: String?,
    val rol: RolMiembro
) {
    val nombreMostrable: String
        get() = listOfNotNull(nombre, apellido).joinToString(" ").ifBlank { email ?: "Sin nombre" }
}
