/*
 * Hosts the payment verification screen and reports a submitted payment to the entry below it.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.creditos.VerificacionPagoScreen

internal class VerificacionPagoRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // onPagoReportado writes the flag before popping, while previousBackStackEntry is still
        // the caller; CreditosRoute reads it to show its success message, and with no previous
        // entry nothing is written.
        VerificacionPagoScreen(
            onBack = { navController.popBackStack() },
            onPagoReportado = {
                navController.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("pago_reportado", true)
                navController.popBackStack()
            }
        )
    }
}
