package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalritix.app.ui.empresa.ResponsableScreen

/**
 * Host del destino del responsable ("responsable/{empresaId}").
 * Al pasar a firma y sello se saca esta pantalla del back stack; al ir
 * al inicio se vacia el back stack completo.
 */
@Composable
fun AnimatedContentScope.ResponsableDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Here home clears the whole back stack, so back from home does not return to this flow.
    val onInicio: () -> Unit = remember(navController) {
        { navController.navigate("home") { popUpTo(0) { inclusive = true } } }
    }
    val onFirmaSello: (String) -> Unit = remember(navController) {
        { empresaId ->
            navController.navigate(Routes.firmaSello(empresaId)) {
                // This matches the route pattern with its placeholder, so this entry is removed
                // whatever empresaId it was opened with.
                popUpTo("responsable/{empresaId}") {
                    inclusive = true
                }
            }
        }
    }
    // Removes only this entry.
    val onVolver: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    ResponsableScreen(
        onGuardado = onInicio,
        onFirmaSello = onFirmaSello,
        onBack = onVolver
    )
}
