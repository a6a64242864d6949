package com.jalritix.app.data.repository

import com.jalritix.app.data.remote.RestApi
import com.jalritix.app.data.remote.dto.RegistrarAceptacionTerminosRpcDto
import com.jalritix.app.domain.model.OrigenAceptacion
import com.jalritix.app.domain.repository.TerminosRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Registro y consulta de la aceptación de términos del usuario.
 */
class TerminosRepositoryImpl @Inject constructor(
    private val restApi: RestApi,
) : TerminosRepository {

    override suspend fun registrarAceptacion(
        version: Int,
        origen: OrigenAceptacion,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // runCatching turns network and parsing errors into Result.failure instead of throwing.
        runCatching {
            val response = restApi.registrarAceptacionTerminos(
                RegistrarAceptacionTerminosRpcDto(
                    p_version = version,
                    p_origen = origen.valor,
                ),
            )
            // Retrofit does not throw on non-2xx responses, so the status is checked here. The
            // exception becomes a Result.failure that carries the HTTP code.
            if (!response.isSuccessful) {
                throw IllegalStateException(
                    "No se pudo registrar la aceptación (HTTP ${response.code()}).",
                )
            }
        }
    }

    /**
     * If the body is an array or an object, jsonPrimitive throws, and runCatching turns that into
     * a failure rather than null.
     */
    override suspend fun ultimaVersionAceptada(): Result<Int?> = withContext(Dispatchers.IO) {
        runCatching {
            // La respuesta es un escalar: `null` si no hay versión aceptada, o un número.
            // `intOrNull` devuelve null en vez de fallar si no es un entero.
            restApi
                .ultimaVersionTerminosAceptada()
                .jsonPrimitive
                .intOrNull
        }
    }
}
