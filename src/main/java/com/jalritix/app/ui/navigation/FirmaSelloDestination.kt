package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalritix.app.ui.firma.FirmaSelloScreen

/**
 * Host del destino de firma y sello ("firma_sello/{empresaId}"). Tanto
 * volver como cancelar regresan a la pantalla anterior.
 */
@Composable
fun AnimatedContentScope.FirmaSelloDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Volver and cancelar behave the same. Arriving from responsable, that entry was already
    // popped, so both go back past it.
    val onVolver: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    val onCancelar: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    FirmaSelloScreen(
        onGuardado = onVolver,
        onBack = onCancelar
    )
}
