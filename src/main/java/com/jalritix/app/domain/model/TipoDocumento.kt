package com.jalritix.app.domain.model

/** Tipo de documento de identificación. */
enum class TipoDocumento(val valor: String, val etiqueta: String) {
    /**
     * fromValor compares valor exactly, so any case or spacing difference falls back to CEDULA.
     */
    CEDULA("cedula", "Cédula"),
    RIF("rif", "RIF");

    companion object {
        /** Valor desconocido o nulo: [CEDULA]. */
        fun fromValor(valor: String?): TipoDocumento =
            entries.firstOrNull { it.valor == valor } ?: CEDULA
    }
}
