/*
 * Export result: output File with its name, row count, retained total and warnings.
 */
package com.jalritix.app.domain.model

import java.io.File

data class ExportacionTxt(
    val nombreArchivo: String,
    val filas: Int,
    val totalIvaRetenido: Double,
    val advertencias: List<String>,
    val archivo: File,
)
