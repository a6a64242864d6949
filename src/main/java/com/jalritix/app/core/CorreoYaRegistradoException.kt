package com.jalritix.app.core

/**
 * Indica que el correo ya tiene una cuenta registrada.
 */
class CorreoYaRegistradoException :
    Exception("Este correo ya está registrado. Inicia sesión.")
