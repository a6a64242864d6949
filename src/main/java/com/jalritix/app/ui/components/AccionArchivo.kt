package com.jalritix.app.ui.components

/** Acción sobre un archivo: compartirlo o guardarlo. */
enum class AccionArchivo { COMPARTIR, GUARDAR }
