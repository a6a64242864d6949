/*
 * auth/v1 of the stand-in backend (GoTrue-like), for local runs and tests: users with salted SHA-256
 * password hashes, 8-digit OTP codes (the length the app asks for) per (email, type) printed to the log, expiring access tokens and
 * single-use refresh tokens, and the GoTrue error bodies the app's NetworkError.kt reads.
 */
package com.jalritix.stubs

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

internal class Usuario(
    val id: String,
    val email: String,
    var sal: String,
    var hash: String,
    var confirmado: Boolean,
    var metadata: JsonObject,
    val creadoEn: String,
) {
    fun json() = obj("id" to id, "email" to email, "user_metadata" to metadata, "created_at" to creadoEn,
        "email_confirmed_at" to if (confirmado) creadoEn else null, "identities" to JsonArray(listOf(obj("id" to id))))
}

internal class Otp(val codigo: String, val expira: Instant)
internal data class Sesion(val usuarioId: String, val expira: Instant)

internal val azar = SecureRandom()
private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
/**
 * Passwords are hashed with one SHA-256 pass over salt plus password, unlike GoTrue, which stores
 * bcrypt hashes.
 */
private fun hashPassword(sal: String, password: String) =
    hex(MessageDigest.getInstance("SHA-256").digest((sal + password).toByteArray()))

/** GoTrue error body `{code, error_code, msg}`. */
private fun errorAuth(status: Int, codigo: String, msg: String) =
    Http(status, obj("code" to status, "error_code" to codigo, "msg" to msg))

internal fun StubBackend.nuevoUsuario(email: String, password: String, metadata: JsonObject, confirmado: Boolean): Usuario {
    val e = email.trim().lowercase()
    if (usuarios.values.any { it.email == e }) throw errorAuth(422, "user_already_exists", "User already registered")
    val sal = hex(ByteArray(16).also(azar::nextBytes))
    return Usuario(uuid(), e, sal, hashPassword(sal, password), confirmado, metadata, ahora()).also { usuarios[it.id] = it }
}

private fun StubBackend.emitirOtp(email: String, tipo: String) {
    val codigo = "%08d".format(azar.nextInt(100_000_000))
    otps[email to tipo] = Otp(codigo, Instant.now().plusSeconds(duracionOtpSegundos))
    // The code only goes to standard output, unlike GoTrue, which sends it to the user by email.
    println("[stub-backend] OTP $tipo para $email: $codigo")
}

private fun StubBackend.sesionNueva(u: Usuario): Respuesta {
    // Access tokens are random strings that are only valid through the accesos map, unlike GoTrue,
    // which issues signed JWTs whose claims a client can decode.
    val acceso = "at-" + uuid()
    val refresco = "rt-" + uuid()
    val expira = Instant.now().plusSeconds(duracionTokenSegundos)
    accesos[acceso] = Sesion(u.id, expira)
    refrescos[refresco] = u.id
    return okJson(obj("access_token" to acceso, "token_type" to "bearer", "expires_in" to duracionTokenSegundos,
        "expires_at" to expira.epochSecond, "refresh_token" to refresco, "user" to u.json()))
}

private fun validarPassword(password: String?) {
    if (password == null || password.length < 6) {
        throw errorAuth(422, "weak_password", "Password should be at least 6 characters.")
    }
}

internal fun StubBackend.auth(p: Peticion, ruta: String): Respuesta {
    val b = if (p.metodo == "POST" || p.metodo == "PUT") p.cuerpo else JsonObject(emptyMap())
    val email = b.s("email")?.trim()?.lowercase().orEmpty()
    val porEmail = usuarios.values.find { it.email == email }
    return when ("${p.metodo} $ruta") {
        "POST token" -> when (p.param("grant_type")) {
            "password" -> {
                val u = porEmail?.takeIf { hashPassword(it.sal, b.s("password").orEmpty()) == it.hash }
                    ?: throw errorAuth(400, "invalid_credentials", "Invalid login credentials")
                if (!u.confirmado) throw errorAuth(400, "email_not_confirmed", "Email not confirmed")
                sesionNueva(u)
            }
            "refresh_token" -> {
                val uid = b.s("refresh_token")?.let(refrescos::remove)
                    ?: throw errorAuth(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                sesionNueva(usuarios.getValue(uid))
            }
            else -> throw errorAuth(400, "validation_failed", "unsupported grant_type")
        }
        "POST signup" -> {
            if (email.isBlank()) throw errorAuth(400, "validation_failed", "Signup requires a valid email")
            validarPassword(b.s("password"))
            val meta = b["data"] as? JsonObject ?: JsonObject(emptyMap())
            when {
                porEmail?.confirmado == true -> okJson(obj("id" to porEmail.id, "email" to email,
                    "user" to obj("id" to porEmail.id, "email" to email, "identities" to JsonArray(emptyList()))))
                porEmail != null -> { // sign-up again before confirming: new code, as GoTrue resends it
                    emitirOtp(porEmail.email, "signup")
                    okJson(obj("id" to porEmail.id, "email" to email, "user" to porEmail.json()))
                }
                else -> {
                    val u = nuevoUsuario(email, b.s("password")!!, meta, !confirmarEmail)
                    meta.i("terminos_version")?.let {
                        t("aceptaciones_terminos") += fila("id" to uuid(), "usuario_id" to u.id, "version" to it,
                            "origen" to "registro", "creado_en" to ahora())
                    }
                    if (confirmarEmail) {
                        emitirOtp(u.email, "signup")
                        okJson(obj("id" to u.id, "email" to u.email, "user" to u.json()))
                    } else sesionNueva(u)
                }
            }
        }
        "POST verify" -> {
            val tipo = b.s("type") ?: "signup"
            val otp = otps[email to tipo]
            if (porEmail == null || otp == null || otp.expira <= Instant.now() || otp.codigo != b.s("token")?.trim()) {
                throw errorAuth(403, "otp_expired", "Token has expired or is invalid")
            }
            otps.remove(email to tipo)
            if (tipo == "signup") porEmail.confirmado = true
            sesionNueva(porEmail)
        }
        "POST resend" -> {
            if (porEmail != null && !porEmail.confirmado) emitirOtp(porEmail.email, b.s("type") ?: "signup")
            okJson(obj())
        }
        "POST recover" -> {
            if (porEmail != null) emitirOtp(porEmail.email, "recovery")
            okJson(obj())
        }
        "GET user", "PUT user" -> {
            val u = usuarios.getValue(usuarioDeToken(p))
            if (p.metodo == "PUT") b.s("password")?.let { nueva ->
                if (hashPassword(u.sal, nueva) == u.hash) {
                    throw errorAuth(422, "same_password", "New password should be different from the old password.")
                }
                validarPassword(nueva)
                u.hash = hashPassword(u.sal, nueva)
            }
            okJson(u.json())
        }
        "POST logout" -> {
            val uid = usuarioDeToken(p)
            p.cabecera("Authorization")?.removePrefix("Bearer ")?.trim()?.let(accesos::remove)
            refrescos.values.removeAll { it == uid }
            Respuesta(204)
        }
        else -> throw errorAuth(404, "not_found", "Ruta de auth desconocida")
    }
}

private fun StubBackend.usuarioDeToken(p: Peticion): String =
    runCatching { uid(p) }.getOrElse { throw errorAuth(401, "bad_jwt", "invalid JWT: token is expired or unknown") }
