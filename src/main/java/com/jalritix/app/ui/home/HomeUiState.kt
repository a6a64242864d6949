/*
 * Holds the Home screen snapshot that HomeViewModel publishes as a state flow, replacing it with a
 * copy at each load step.
 */
package com.jalritix.app.ui.home

import com.jalritix.app.domain.model.ResumenQuincena
import com.jalritix.app.domain.model.SaldoCreditos
import java.time.LocalDate

/**
 * The defaults describe the screen before the first load: isLoading starts true, and 75.0 matches
 * the fallback used when the active company is not listed.
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val empresaId: String = "",
    val empresaNombre: String = "",
    val empresaRif: String = "",
    val porcentajeRetencion: Double = 75.0,
    val esAdmin: Boolean = false,
    val tieneResponsable: Boolean = false,
    val responsableVerificado: Boolean = false,
    val responsableRechazado: Boolean = false,
    val motivoRechazo: String? = null,
    val ocrEstado: String? = null,
    val resumen: ResumenQuincena? = null,
    val saldoCreditos: SaldoCreditos? = null,
    val cierreQuincena: LocalDate? = null,
    val recordatorioActivo: Boolean = false,
    val aviso: String? = null,
    val mostrarTutorial: Boolean = false,
    val loggedOut: Boolean = false
)
