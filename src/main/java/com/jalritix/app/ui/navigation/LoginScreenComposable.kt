/*
 * Shows the login screen and maps its three outcomes to navigation. Success replaces login with
 * the empresas picker. Forgot password and signup verification push on top of login, so back
 * returns to it.
 */
package com.jalritix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritix.app.ui.auth.LoginScreen

internal class LoginScreenComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The email reported by the screen is handed to Routes.verifySignup to build the
        // verification route.
        LoginScreen(
            onLoginSuccess = {
                // Tras el login se elige empresa; login sale de la pila
                navController.navigate("empresas") {
                    popUpTo("login") { inclusive = true }
                }
            },
            onForgotPassword = {
                navController.navigate("forgot_password")
            },
            onNavigateToVerify = { email ->
                navController.navigate(Routes.verifySignup(email))
            }
        )
    }
}
