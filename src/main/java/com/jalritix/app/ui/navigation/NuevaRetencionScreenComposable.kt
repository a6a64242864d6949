/*
 * Hosts the new-retention form and routes its four exits. Back pops the form, and the empresa exit
 * clears home along with the form. Signature setup pushes on top with the empresa id, and credits
 * replaces the form.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.retencion.NuevaRetencionScreen

internal class NuevaRetencionScreenComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        NuevaRetencionScreen(
            onNavigateBack = {
                navController.popBackStack()
            },
            onNavigateToEmpresas = {
                navController.navigate("empresas") {
                    // Home and everything above it, including this form, are popped, leaving
                    // empresas on top.
                    popUpTo("home") { inclusive = true }
                }
            },
            onNavigateToFirmaSello = { empresaId ->
                navController.navigate(Routes.firmaSello(empresaId))
            },
            onNavigateToCredits = {
                navController.navigate("creditos") {
                    // The target is the route pattern with its {tipo} placeholder, so it must keep
                    // matching how the form's destination is declared; back from credits then
                    // skips the form.
                    popUpTo("nueva_retencion?tipo={tipo}") { inclusive = true }
                }
            }
        )
    }
}
