package com.jalritix.app.ui.historial

/** Tiempo de espera entre tecla y tecla antes de buscar. */
private const val DEBOUNCE_BUSQUEDA_MS = 350L

/** Tamaño de página del historial. */
private const val PAGINA = 50
