/*
 * storage/v1/object of the stand-in backend, for local runs and tests: bytes per "bucket/path" in
 * memory. Every path the app uses is "<bucket>/<empresaId>/...", so only members of that company may
 * read or write it; x-upsert is honoured (409 when the object exists and x-upsert is not "true").
 */
package com.jalritix.stubs

internal class Objeto(val bytes: ByteArray, val tipo: String)

private fun errorStorage(status: Int, error: String, mensaje: String) =
    Http(status, obj("statusCode" to status.toString(), "error" to error, "message" to mensaje))

internal fun StubBackend.almacen(p: Peticion, uid: String, ruta: String): Respuesta {
    val partes = ruta.split('/')
    if (partes.size < 3 || partes.any { it.isEmpty() || it == ".." }) throw errorStorage(400, "InvalidKey", "Ruta inválida")
    if (rol(uid, partes[1]) == null) throw errorStorage(403, "Unauthorized", "new row violates row-level security policy")
    return when (p.metodo) {
        "POST", "PUT" -> {
            if (ruta in objetos && p.cabecera("x-upsert") != "true") {
                throw errorStorage(409, "Duplicate", "The resource already exists")
            }
            objetos[ruta] = Objeto(p.bytes, p.cabecera("Content-Type") ?: "application/octet-stream")
            okJson(obj("Key" to ruta, "Id" to uuid()))
        }
        "GET" -> objetos[ruta]?.let { Respuesta(200, it.bytes, it.tipo) } ?: throw errorStorage(404, "not_found", "Object not found")
        else -> throw errorStorage(405, "InvalidRequest", "Método no soportado")
    }
}
