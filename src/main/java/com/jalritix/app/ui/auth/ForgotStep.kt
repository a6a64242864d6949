package com.jalritix.app.ui.auth

/** Paso actual del flujo de recuperación de contraseña. */
enum class ForgotStep { EMAIL, CODIGO }
