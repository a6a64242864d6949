package com.jalritix.app.ui.components

import java.io.File

/**
 * Acción pendiente sobre un archivo generado.
 *
 * [accion] decide QUÉ hacer al elegir: compartir o guardar.
 */
data class ArchivoAccion(
  val archivo: File,
  val accion: AccionArchivo
)
