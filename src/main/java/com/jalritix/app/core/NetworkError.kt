package com.jalritix.app.core

import java.io.IOException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Traduce cualquier Throwable (IOException por falta de red, HttpException de
 * Retrofit, error de lógica de negocio) a un mensaje legible para el usuario
 * final, filtrando los mensajes con jerga técnica (nombres de tablas, SQL).
 */
fun Throwable.toUserMessage(): String = when (this) {
    is HttpException -> parseHttpMessage(this)
    is IOException -> "Sin conexión. Verifica tu internet e intenta de nuevo."
    else -> message?.takeIf { esMensajeSeguro(it) }
        ?: "Ocurrió un error inesperado."
}

/**
 * Intenta mapear de más específico a más genérico:
 * 1. SQLSTATE de Postgres (23503, 23505, 23502, 23514, P0001, UEADM, 42501)
 * 2. Error de GoTrue/Auth (campo `code` o palabras clave conocidas)
 * 3. Campos `msg`/`error_description`/`message`/`error` (solo si son seguros)
 * 4. Mensaje genérico según el código HTTP (fallback)
 */
private fun parseHttpMessage(e: HttpException): String {
    // errorBody().string() consumes the body, and reading it can throw, so any failure or empty
    // body falls back to the HTTP status text.
    val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
    if (raw.isNullOrBlank()) return fallbackPorCodigo(e.code())

    // Any parse failure (for example a non-JSON body), or no mapper producing text, ends in the
    // status-code fallback.
    return runCatching {
        val json = JSONObject(raw)
        // optString returns "" for a missing key, so takeIf turns it into null for the mappers.
        val pgCode = json.optString("code").takeIf { it.isNotBlank() }
        val pgMessage = json.optString("message").takeIf { it.isNotBlank() }
        val pgDetails = json.optString("details").takeIf { it.isNotBlank() }

        // The same "code" field is checked first as an SQLSTATE. Only a code not listed there
        // falls through to the GoTrue mapping.
        mapearErrorPostgres(pgCode, pgMessage, pgDetails)
            ?: mapearErrorGoTrue(json)
            ?: firstSafe(
                json.optString("msg"),
                json.optString("error_description"),
                pgMessage,
                json.optString("error"),
            )
    }.getOrNull() ?: fallbackPorCodigo(e.code())
}

private fun mapearErrorPostgres(code: String?, message: String?, details: String?): String? =
    when (code) {
        "23505" -> mensajeUnico(message, details)
        "23503" -> "No se puede completar porque el registro está relacionado con otros datos."
        "23502" -> "Faltan datos obligatorios."
        "23514" -> mensajeCheck(message)
        "P0001" -> mensajeRaise(message)
        "42501" -> "No tienes permiso para realizar esta acción."
        "UEADM" -> "La empresa debe conservar al menos un administrador."
        else -> null
    }

/**
 * Mapeo de errores de GoTrue (autenticación), según el código
 * (`error_code` o `code`) o palabras clave del mensaje.
 */
private fun mapearErrorGoTrue(json: JSONObject): String? {
    // Lowercased so code comparisons ignore case. optString's "" for missing keys counts as absent
    // here.
    val gotrueCode = firstNonBlank(
        json.optString("error_code"),
        json.optString("code"),
    )?.lowercase()

    val mensaje = firstNonBlank(
        json.optString("msg"),
        json.optString("message"),
        json.optString("error_description"),
        json.optString("error"),
    )?.lowercase().orEmpty()

    // The first matching branch wins. In the OTP branch, && binds tighter than ||, so "otp" and
    // "expired" must both appear.
    return when {
        // Código OTP inválido o expirado
        gotrueCode == "otp_expired" ||
            "token has expired or is invalid" in mensaje ||
            "otp" in mensaje && "expired" in mensaje ->
            AuthErrorMessages.CODIGO_INVALIDO

        // Nueva contraseña igual a la anterior
        gotrueCode == "same_password" || "password should be different" in mensaje ->
            AuthErrorMessages.MISMA_PASSWORD

        // Contraseña débil
        gotrueCode == "weak_password" || "password should be at least" in mensaje ->
            AuthErrorMessages.PASSWORD_DEBIL

        // Credenciales incorrectas
        gotrueCode == "invalid_credentials" || "invalid login credentials" in mensaje ->
            AuthErrorMessages.CREDENCIALES_INVALIDAS

        // Correo sin confirmar
        gotrueCode == "email_not_confirmed" || "email not confirmed" in mensaje ->
            AuthErrorMessages.EMAIL_NO_CONFIRMADO

        // Límite de solicitudes
        gotrueCode == "over_email_send_rate_limit" ||
            gotrueCode == "over_request_rate_limit" ||
            "rate limit" in mensaje || "too many requests" in mensaje ->
            AuthErrorMessages.DEMASIADOS_INTENTOS

        else -> null
    }
}

/**
 * Blank and null candidates are skipped, so missing JSON keys never win.
 */
private fun firstNonBlank(vararg candidatos: String?): String? =
    candidatos.firstOrNull { !it.isNullOrBlank() }

private fun mensajeUnico(message: String?, details: String?): String {
    // The constraint name can appear in either the message or the details, so both are joined and
    // searched case-insensitively. The first matching branch wins.
    val text = ((message.orEmpty()) + " " + (details.orEmpty())).lowercase()
    return when {
        "proveedores" in text && "rif" in text ->
            "Ya existe un proveedor con ese RIF en esta empresa."
        "empresas_rif_key" in text || ("empresa" in text && "rif" in text) ->
            "Ya existe una empresa registrada con ese RIF."
        "empresa_responsable" in text ->
            "Esta empresa ya tiene un responsable registrado."
        "numero_comprobante" in text ->
            "Ya existe un comprobante con ese número."
        "usuario_empresa" in text ->
            "El usuario ya está vinculado a esta empresa."
        else ->
            "Ya existe un registro con esa información."
    }
}

/**
 * Los errores P0001 traen el texto del `raise` en el campo `message`.
 * Los prefijos de marcador conocidos (`NC_EXCEDE_FACTURA`, …) se traducen a
 * textos amigables sin pasar por `esMensajeSeguro`. Si el prefijo no es
 * conocido, el mensaje solo se muestra si pasa el filtro genérico de seguridad.
 */
private fun mensajeRaise(mensaje: String?): String {
    val m = mensaje.orEmpty()
    return when {
        // Prefix match is case-sensitive. Any text after the marker is ignored.
        m.startsWith("NC_EXCEDE_FACTURA") ->
            "La nota de crédito (sumada a las anteriores) excede el total de la factura afectada."
        m.startsWith("NOTA_FACTURA_AFECTADA") ->
            "La factura afectada debe ser una factura ya registrada, de la misma empresa y el mismo proveedor."
        m.startsWith("NOTA_FUERA_QUINCENA") ->
            "La fecha de la nota debe estar en la misma quincena que la factura afectada: el SENIAT rechaza el TXT si la nota se declara en otra quincena."
        m.startsWith("TIPO_DOCUMENTO_INMUTABLE") ->
            "El tipo de documento no puede cambiarse: anula la retención y regístralo de nuevo."
        // An unknown raise text is shown verbatim only if it contains no technical jargon.
        esMensajeSeguro(m) -> m
        else -> "No se pudo completar la operación."
    }
}

private fun mensajeCheck(message: String?): String {
    // Checked in order, so a message containing both "rif" and "factura" reports the RIF text.
    val text = message.orEmpty().lowercase()
    return when {
        "rif" in text -> "El RIF ingresado no es válido."
        "documento" in text -> "El número de documento no es válido."
        "cuadre" in text || "factura" in text -> "Los montos de la factura no cuadran."
        "porcentaje" in text -> "El porcentaje debe estar entre 0 y 100."
        else -> "Alguno de los datos ingresados no es válido."
    }
}

/** Devuelve el primer candidato no vacío que también sea seguro. */
private fun firstSafe(vararg candidatos: String?): String? =
    candidatos.firstOrNull { !it.isNullOrBlank() && esMensajeSeguro(it) }

/**
 * Heurística: si el mensaje trae jerga técnica de Postgres/HTTP, no es
 * legible para el usuario final.
 */
private fun esMensajeSeguro(mensaje: String): Boolean {
    // Plain substring test on lowercased text. "viola" also matches "violates", and words like
    // "relationship" are rejected too.
    val lower = mensaje.lowercase()
    val tecnicismos = listOf(
        "constraint", "violates", "duplicate key", "sqlstate", "pg_",
        "relation", "column", "syntax", "null value", "foreign key",
        "viola", "restricción", "restriccion",
    )
    return tecnicismos.none { it in lower }
}

/**
 * Statuses without a specific text, such as 408 or 429, get the generic message. 400 is handled
 * inside the else branch.
 */
private fun fallbackPorCodigo(code: Int): String = when (code) {
    401 -> "Tu sesión expiró. Inicia sesión de nuevo."
    403 -> "No tienes permiso para realizar esta acción."
    404 -> "No se encontró el recurso solicitado."
    409 -> "Ya existe un registro con esa información."
    422 -> "Alguno de los datos ingresados no es válido."
    in 500..599 -> "Error del servidor. Intenta de nuevo más tarde."
    else -> if (code == 400) "La solicitud no es válida. Revisa los datos ingresados."
    else "Ocurrió un error inesperado."
}
