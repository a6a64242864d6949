/*
 * Implements the authentication repository by calling the remote auth API on the IO dispatcher and
 * wrapping every outcome in a Result, so thrown exceptions become failures instead of escaping.
 * Responses that carry a session go through persistSession, which hands the tokens and user id to
 * SessionManager. Password reset needs a fixed order: the recovery code is verified and the
 * session is saved before the password update is sent. Emails, names and codes are trimmed before
 * sending, but passwords are not.
 */
package com.jalritix.app.data.repository

import com.jalritix.app.core.Constants
import com.jalritix.app.core.CorreoYaRegistradoException
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.data.remote.AuthApi
import com.jalritix.app.data.remote.dto.AuthSessionDto
import com.jalritix.app.data.remote.dto.CredentialsRequest
import com.jalritix.app.data.remote.dto.EmailRequest
import com.jalritix.app.data.remote.dto.ResendRequest
import com.jalritix.app.data.remote.dto.SignUpMetadata
import com.jalritix.app.data.remote.dto.SignUpRequest
import com.jalritix.app.data.remote.dto.UpdateUserRequest
import com.jalritix.app.data.remote.dto.VerifyOtpRequest
import com.jalritix.app.domain.model.RegistroResultado
import com.jalritix.app.domain.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Used through AuthRepository; both dependencies are provided by injection.
 */
class AuthRepositoryImpl @Inject constructor(
    private val authApi: AuthApi,
    private val sessionManager: SessionManager
) : AuthRepository {

    override suspend fun login(
        email: String,
        password: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = authApi.signInWithPassword(
                body = CredentialsRequest(
                    email = email.trim(),
                    password = password
                )
            )
            // Fails only when no user id can be resolved; a response with an id but no usable
            // token still counts as success, although nothing is saved.
            persistSession(response) ?: error("No se pudo iniciar sesión.")
            Unit
        }
    }

    override suspend fun registrar(
        email: String,
        password: String,
        nombre: String,
        apellido: String
    ): Result<RegistroResultado> = withContext(Dispatchers.IO) {
        runCatching {
            // full_name is trimmed after joining, so an empty apellido leaves no trailing space: "
            // Ana " and "" give "Ana".
            val response = authApi.signUp(
                SignUpRequest(
                    email = email.trim(),
                    password = password,
                    data = SignUpMetadata(
                        nombre = nombre.trim(),
                        apellido = apellido.trim(),
                        full_name = "${nombre.trim()} ${apellido.trim()}".trim(),
                        terminos_version = Constants.VERSION_TERMINOS
                    )
                )
            )
            // Detected before anything is saved, so an already registered email never writes a
            // session.
            if (response.esCorreoYaRegistrado) {
                throw CorreoYaRegistradoException()
            }
            val userId = persistSession(response)
            // Logged in only when a user id exists and the response has a session; an id without a
            // session means the account is waiting for email confirmation.
            when {
                userId != null && response.hasSession -> RegistroResultado(
                    loggedIn = true,
                    requiereConfirmacion = false
                )
                else -> RegistroResultado(
                    loggedIn = false,
                    requiereConfirmacion = true
                )
            }
        }
    }

    override suspend fun logout(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // The inner runCatching discards any server error, so the local session is always
            // cleared; the outer Result fails only if clear itself throws.
            runCatching { authApi.logout() }
            sessionManager.clear()
        }
    }

    override suspend fun recuperarPassword(email: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = authApi.recover(EmailRequest(email.trim()))
                // Only the HTTP status is checked here; no body is read.
                if (!response.isSuccessful) {
                    error("No se pudo enviar el correo de recuperación.")
                }
            }
        }

    override suspend fun reenviarConfirmacion(email: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = authApi.resend(
                    ResendRequest(type = "signup", email = email.trim())
                )
                if (!response.isSuccessful) {
                    error("No se pudo reenviar el correo de confirmación.")
                }
            }
        }

    override suspend fun verificarCodigoRegistro(
        email: String,
        token: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = authApi.verifyOtp(
                VerifyOtpRequest(
                    type = "signup",
                    email = email.trim(),
                    token = token.trim()
                )
            )
            // Same rule as login: a resolved user id is enough for success.
            persistSession(response) ?: error("No se pudo verificar el código.")
            Unit
        }
    }

    override suspend fun restablecerPassword(
        email: String,
        token: String,
        nuevaPassword: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = authApi.verifyOtp(
                VerifyOtpRequest(
                    type = "recovery",
                    email = email.trim(),
                    token = token.trim()
                )
            )
            persistSession(response) ?: error("No se pudo verificar el código.")
            // Runs only after the recovery code yields a user id. Its response is not inspected,
            // so the Result fails only if this call throws.
            authApi.updateUser(
                UpdateUserRequest(password = nuevaPassword)
            )
            Unit
        }
    }

    /**
     * Returns the resolved user id even when nothing was stored, and callers use that value as
     * their success signal.
     */
    private suspend fun persistSession(response: AuthSessionDto): String? {
        val userId = response.resolvedUserId
        // Saves only if there is a session, a non-blank access token and a user id. A missing
        // refresh token is stored as an empty string.
        if (response.hasSession && response.access_token?.isNotBlank() == true && userId != null) {
            sessionManager.saveAuth(
                accessToken = response.access_token,
                refreshToken = response.refresh_token.orEmpty(),
                userId = userId
            )
        }
        return userId
    }
}
