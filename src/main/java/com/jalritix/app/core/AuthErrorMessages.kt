/*
 * Holds fixed Spanish user-facing texts for authentication failures as compile-time constants, one
 * per failure kind.
 */
package com.jalritix.app.core

/**
 * Mensajes de error de autenticación en español.
 */
object AuthErrorMessages {
    const val CREDENCIALES_INVALIDAS = "Correo o contraseña incorrectos."
    const val EMAIL_NO_CONFIRMADO = "Debes confirmar tu correo antes de iniciar sesión."
    const val DEMASIADOS_INTENTOS = "Demasiados intentos. Espera un momento e intenta de nuevo."
    /**
     * The 6-character figure is only text here; nothing in this object checks password length.
     */
    const val PASSWORD_DEBIL = "La contraseña es muy débil. Usa al menos 6 caracteres."
    const val CODIGO_INVALIDO = "El código expiró o no es válido. Solicita un código nuevo."
    const val MISMA_PASSWORD = "La nueva contraseña debe ser diferente a la anterior."
}
