package com.jalritix.app.ui.auth

/** Campos de texto del formulario de login/registro. */
enum class LoginField { NONE, NOMBRE, APELLIDO, EMAIL, PASSWORD, CONFIRM_PASSWORD }
