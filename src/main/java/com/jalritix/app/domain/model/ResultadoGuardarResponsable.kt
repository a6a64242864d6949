package com.jalritix.app.domain.model

/**
 * The saved responsable is always present; only the OCR block is optional.
 */
data class ResultadoGuardarResponsable(
    val responsable: EmpresaResponsable,
    // Segundos que el OCR queda bloqueado, si lo está.
    val ocrBloqueadoSegundos: Int? = null
)
