/*
 * Hosts the history screen, wiring back to a stack pop and its credits action to the "creditos"
 * destination.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.historial.HistorialScreen

internal class HistorialRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Credits opens on top of history, so backing out of credits returns here.
        HistorialScreen(
            onBack = { navController.popBackStack() },
            onIrCreditos = { navController.navigate("creditos") }
        )
    }
}
