package com.jalritix.app.ui.creditos

/** Par código-nombre de un banco venezolano. */
data class Banco(val codigo: String, val nombre: String) {
    /** Etiqueta con el formato "código · nombre". */
    val etiqueta: String get() = "$codigo · $nombre"
}
