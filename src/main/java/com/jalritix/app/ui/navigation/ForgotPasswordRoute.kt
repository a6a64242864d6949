/*
 * Hosts the password-recovery screen: a completed reset navigates to "empresas", while back simply
 * pops the stack.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.auth.ForgotPasswordScreen

internal class ForgotPasswordRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ForgotPasswordScreen(
            onPasswordReset = {
                navController.navigate("empresas") {
                    // Popping up to login inclusively removes it and everything above it, so back
                    // from empresas cannot return to the auth screens.
                    popUpTo("login") { inclusive = true }
                }
            },
            onBack = { navController.popBackStack() }
        )
    }
}
