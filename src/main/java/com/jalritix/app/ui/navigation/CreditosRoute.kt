/*
 * Hosts the credits screen, wiring its callbacks to back navigation and to the payment
 * verification and payment detail destinations.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.creditos.CreditosScreen

internal class CreditosRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Defaults to false; VerificacionPagoRoute sets it true on this entry before popping back,
        // which turns on the success message.
        val pagoReportado = entry.savedStateHandle.getStateFlow("pago_reportado", false)
            .collectAsStateWithLifecycle()
        // onSuccessMessageConsumed clears the flag so the message does not show again on later
        // recompositions.
        CreditosScreen(
            onBack = { navController.popBackStack() },
            onAdquirirPlan = { codigoPaquete ->
                navController.navigate(Routes.verificacionPago(codigoPaquete))
            },
            onVerDetalle = { pagoId ->
                navController.navigate(Routes.pagoDetalle(pagoId))
            },
            showSuccessMessage = pagoReportado.value,
            onSuccessMessageConsumed = {
                entry.savedStateHandle["pago_reportado"] = false
            }
        )
    }
}
