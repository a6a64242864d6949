/*
 * Hosts the payment detail screen; its only navigation is a back callback that pops the stack.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.creditos.PagoDetalleScreen

internal class PagoDetalleRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Popping returns to whichever entry navigated here, such as CreditosRoute via
        // onVerDetalle.
        PagoDetalleScreen(onBack = { navController.popBackStack() })
    }
}
