package com.jalritix.app.domain.repository

import com.jalritix.app.domain.model.RegistroResultado

/** Autenticación de cara al dominio. Las operaciones devuelven Result. */
interface AuthRepository {
    /** Inicia sesión con email y contraseña. */
    suspend fun login(email: String, password: String): Result<Unit>

    /** Crea la cuenta. */
    suspend fun registrar(
        email: String,
        password: String,
        nombre: String,
        apellido: String,
    ): Result<RegistroResultado>

    /** Completa el alta validando el código temporal recibido por correo. */
    suspend fun verificarCodigoRegistro(email: String, token: String): Result<Unit>

    /** Reenvía el código de confirmación. */
    suspend fun reenviarConfirmacion(email: String): Result<Unit>

    /** Solicita un código de recuperación de contraseña. */
    suspend fun recuperarPassword(email: String): Result<Unit>

    /** Completa la recuperación fijando [nuevaPassword] con el código recibido. */
    suspend fun restablecerPassword(
        email: String,
        token: String,
        nuevaPassword: String,
    ): Result<Unit>

    /** Cierra la sesión. */
    suspend fun logout(): Result<Unit>
}
