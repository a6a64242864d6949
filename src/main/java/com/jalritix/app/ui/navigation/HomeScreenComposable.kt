/*
 * Renders the home screen and turns each of its callbacks into a navigation call on the
 * NavHostController, which is the only state the class holds. Most exits push a new destination on
 * top of home, so back returns to it. Changing empresa pops home first, and logout pops everything
 * before opening login.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.home.HomeScreen

internal class HomeScreenComposable(
    private val navController: NavHostController
) {
    /**
     * As an invoke operator taking a scope and a back stack entry, an instance can be called in
     * the shape of a Compose Navigation destination's content lambda.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HomeScreen(
            onNuevaRetencion = {
                navController.navigate(Routes.nuevaRetencion())
            },
            onHistorial = {
                navController.navigate(Routes.historial())
            },
            onHistorialPendientes = {
                navController.navigate(Routes.historial("pendiente"))
            },
            onVerCreditos = {
                navController.navigate("creditos")
            },
            onBack = {
                navController.navigate("empresas")
            },
            onCambiarEmpresa = {
                navController.navigate("empresas") {
                    // Unlike onBack, home is popped, so back from the picker cannot
                    // return to home for the previous empresa.
                    popUpTo("home") { inclusive = true }
                }
            },
            onRegistrarResponsable = { empresaId ->
                navController.navigate(Routes.responsable(empresaId))
            },
            onMiembros = { empresaId ->
                navController.navigate(Routes.miembros(empresaId))
            },
            onLogout = {
                navController.navigate("login") {
                    // The pop target here is a destination id rather than a route string, unlike
                    // the popUpTo("home") above.
                    popUpTo(0) { inclusive = true }
                }
            }
        )
    }
}
