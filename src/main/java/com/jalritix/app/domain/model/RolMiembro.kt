package com.jalritix.app.domain.model

/**
 * Rol de un miembro.
 *
 * Valores reconocidos: "admin", "operador".
 */
enum class RolMiembro(val valor: String, val etiqueta: String) {
    ADMIN("admin", "Administrador"),
    OPERADOR("operador", "Operador");

    companion object {
        /**
         * Null or unrecognised values fall back to OPERADOR, never granting ADMIN by default.
         */
        fun fromValor(valor: String?): RolMiembro =
            entries.firstOrNull { it.valor == valor } ?: OPERADOR
    }
}
