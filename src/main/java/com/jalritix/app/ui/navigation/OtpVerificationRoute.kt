/*
 * Hosts the OTP verification screen; once authenticated the user lands on "empresas", and back
 * pops the stack.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.auth.OtpVerificationScreen

internal class OtpVerificationRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        OtpVerificationScreen(
            onAuthenticated = {
                navController.navigate("empresas") {
                    // Popping up to login inclusively clears the sign-in flow, so back from
                    // empresas cannot reopen it.
                    popUpTo("login") { inclusive = true }
                }
            },
            onBack = { navController.popBackStack() }
        )
    }
}
