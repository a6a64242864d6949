/*
 * Hosts the company-selection destination by turning each callback of SeleccionEmpresaScreen into
 * a navigation action. Each action is remembered per NavHostController, and each id is URL-encoded
 * through Routes before it enters a route.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalritix.app.ui.empresa.SeleccionEmpresaScreen

/**
 * Host del destino de seleccion de empresa ("empresas"). Las lambdas de
 * navegacion se recuerdan por [NavHostController] para no recrearse en
 * cada recomposicion.
 */
@Composable
fun AnimatedContentScope.SeleccionEmpresaDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Pops "empresas" inclusive, so pressing back from home does not reopen company selection.
    val onInicio: () -> Unit = remember(navController) {
        { navController.navigate("home") { popUpTo("empresas") { inclusive = true } } }
    }
    // A newly created company goes straight to its responsible-person screen, and selection stays
    // underneath on the back stack.
    val onResponsable: (String) -> Unit = remember(navController) {
        { empresaId -> navController.navigate(Routes.responsable(empresaId)) }
    }
    val onResponsableAlt: (String) -> Unit = remember(navController) {
        { empresaId -> navController.navigate(Routes.responsable(empresaId)) }
    }
    // Pushes without popping, so back from firma y sello returns here.
    val onFirmaSello: (String) -> Unit = remember(navController) {
        { empresaId -> navController.navigate(Routes.firmaSello(empresaId)) }
    }
    SeleccionEmpresaScreen(
        onEmpresaSeleccionada = onInicio,
        onEmpresaCreada = onResponsable,
        onEditarResponsable = onResponsableAlt,
        onFirmaSello = onFirmaSello
    )
}
