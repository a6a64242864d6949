/*
 * Reacts to each false value from a Boolean flow by opening login with the back stack popped; true
 * values do nothing.
 */
package com.jalritix.app.ui.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

internal class LoginRedirectCollector(
    private val navController: NavHostController
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            // A null destination also counts as not being on login, so navigation still happens.
            val currentRoute = navController.currentDestination?.route
            // Solo redirigir si no estamos ya en login
            if (currentRoute != "login") {
                navController.navigate("login") {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
    }
}
