package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.home.HomeScreen

private class HomeScreenComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Pending reuses the history route with the "pendiente" argument; responsable and miembros
        // take the empresa id from HomeScreen.
        HomeScreen(
            onNavigateToNewRetention = {
                navController.navigate(Routes.nuevaRetencion())
            },
            onNavigateToHistory = {
                navController.navigate(Routes.historial())
            },
            onNavigateToPending = {
                navController.navigate(Routes.historial("pendiente"))
            },
            onNavigateToCredits = {
                navController.navigate("creditos")
            },
            onNavigateToEmpresas = {
                navController.navigate("empresas")
            },
            onSwitchEmpresaClick = {
                navController.navigate("empresas") {
                    // Unlike onNavigateToEmpresas, home is popped, so back from the picker cannot
                    // return to home for the previous empresa.
                    popUpTo("home") { inclusive = true }
                }
            },
            onNavigateToResponsable = { empresaId ->
                navController.navigate(Routes.responsable(empresaId))
            },
            onNavigateToMiembros = { empresaId ->
                navController.navigate(Routes.miembros(empresaId))
            },
            onLogout = {
                navController.navigate("login") {
                    // Same stack pop as the signed-out redirect, so back after logout cannot reach
                    // signed-in screens.
                    popUpTo(0) { inclusive = true }
                }
            }
        )
    }
}
