/*
 * Dialog state for pending terms: notice, in-flight flag, error message.
 */
package com.jalritix.app.ui.navigation

import com.jalritix.app.domain.model.AvisoTerminos

data class TerminosPendientesUiState(
    val aviso: AvisoTerminos,
    val isLoading: Boolean = false,
    val error: String? = null
)
