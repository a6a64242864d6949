/*
 * Shows the members screen with only a back action. That action pops the current entry instead of
 * navigating to a named route, so it returns to whichever screen opened it.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.empresa.MiembrosScreen

internal class MiembrosScreenComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MiembrosScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
