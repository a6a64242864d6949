/*
 * Root navigation for the app, driven by state flows read from RootViewModel. While the start
 * destination is unknown it shows only the splash. After that it shows the update dialog or else
 * the pending-terms dialog, and it sends intents that arrive while the activity is running to the
 * NavController as deep links. Two effects watch login state to move between login and the rest of
 * the app, and the NavHost registers every route with its arguments and deep links.
 */
package com.jalritix.app.ui.navigation

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.util.Consumer
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.jalritix.app.ui.components.BrandSplash
import com.jalritix.app.ui.components.DialogActualizacion
import com.jalritix.app.ui.components.DialogTerminos
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

/**
 * Grafo raíz: muestra el splash hasta conocer el destino inicial y aloja todas las pantallas.
 *
 * Los deep links `jalritix://...` se declaran en la pantalla correspondiente. Los taps con la app ya
 * abierta se manejan aparte, escuchando el intent.
 */
@Composable
fun AppNavGraph(model: RootViewModel = hiltViewModel()) {
    val inicio by model.startDestination.collectAsStateWithLifecycle()
    // Returning early means the nav controller, the dialogs and the effects are only set up once a
    // start destination exists; each recomposition while it is null draws just the splash.
    if (inicio == null) {
        BrandSplash()
        return
    }
    // Primero el aviso de actualización; los términos pendientes solo se muestran si no hay aviso.
    val aviso by model.avisoActualizacion.collectAsStateWithLifecycle()
    aviso?.let { DialogActualizacion(it, model::descartarAvisoActualizacion) }
    val terminos by model.terminosPendientes.collectAsStateWithLifecycle()
    // The terms dialog is composed only while there is no update notice, so at most one of the two
    // dialogs is shown at a time.
    if (aviso == null) {
        terminos?.let { DialogTerminos(it.aviso, it.isLoading, it.error, model::aceptarTerminos) }
    }
    val nav = rememberNavController()

    // Registrar `onNewIntent` para manejar taps en la app ya abierta (foreground/background).
    val host = LocalContext.current as? ComponentActivity
    // Keyed on nav and host, so if either one changes the effect is disposed and the listener is
    // registered again with the new values.
    DisposableEffect(nav, host) {
        val listener = Consumer<Intent> { nav.handleDeepLink(it) }
        host?.addOnNewIntentListener(listener)
        OnNewIntentListenerDisposable(host, listener)
    }

    // Si entra una sesión estando en login, navega al home automáticamente.
    LaunchedEffect(nav) {
        // filterNotNull skips the unknown state and distinctUntilChanged collapses repeats, so the
        // sequence null, true, true reaches the collector as a single true.
        model.isLoggedIn.filterNotNull().distinctUntilChanged().collect { logged ->
            if (logged && nav.currentDestination?.route == "login") {
                // Removing login from the back stack inclusively keeps Back from returning to it,
                // and launchSingleTop avoids stacking a second home.
                nav.navigate("home") {
                    popUpTo("login") { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
    }
    // Sin sesión en cualquier pantalla (cierre de sesión, sesión vencida): vuelve a login.
    LaunchedEffect(nav) { model.isLoggedIn.filterNotNull().collect(LoginRedirectCollector(nav)) }

    // The early return guarantees a value here; the `!!` is needed because a delegated property
    // cannot be smart-cast.
    NavHost(navController = nav, startDestination = inicio!!) {
        // Each wrapper is built with nav and then called with the destination's composable scope
        // and its back stack entry.
        composable("login") { LoginScreenComposable(nav)(this, it) }
        composable(
            route = "verify_signup/{email}",
            arguments = listOf(navArgument("email") { type = NavType.StringType })
        ) { OtpVerificationRoute(nav)(this, it) }
        composable("forgot_password") { ForgotPasswordRoute(nav)(this, it) }
        composable("empresas") { SeleccionEmpresaDestination(nav, it) }
        composable(
            route = "responsable/{empresaId}",
            arguments = listOf(navArgument("empresaId") { type = NavType.StringType })
        ) { ResponsableDestination(nav, it) }
        composable(
            route = "firma_sello/{empresaId}",
            arguments = listOf(navArgument("empresaId") { type = NavType.StringType })
        ) { FirmaSelloDestination(nav, it) }
        composable(
            route = "miembros/{empresaId}",
            arguments = listOf(navArgument("empresaId") { type = NavType.StringType })
        ) { MiembrosScreenComposable(nav)(this, it) }
        composable("home") { HomeScreenComposable(nav)(this, it) }
        // Navigating to plain "nueva_retencion" gives tipo the value "factura".
        composable(
            route = "nueva_retencion?tipo={tipo}",
            arguments = listOf(navArgument("tipo") { type = NavType.StringType; defaultValue = "factura" })
        ) { NuevaRetencionScreenComposable(nav)(this, it) }
        composable("creditos") { CreditosRoute(nav)(this, it) }
        composable(
            route = "verificacion_pago/{codigoPaquete}",
            arguments = listOf(navArgument("codigoPaquete") { type = NavType.StringType })
        ) { VerificacionPagoRoute(nav)(this, it) }
        // The URI's pagoId fills the route argument, both on launch and through handleDeepLink for
        // intents delivered to the running activity.
        composable(
            route = "pago_detalle/{pagoId}",
            arguments = listOf(navArgument("pagoId") { type = NavType.StringType }),
            deepLinks = listOf(navDeepLink { uriPattern = "jalritix://pago_detalle/{pagoId}" })
        ) { PagoDetalleRoute(nav)(this, it) }
        composable(
            route = "historial?estado={estado}",
            arguments = listOf(navArgument("estado") {
                // Nullable with a null default, so plain "historial" and a deep link without
                // estado both match this route.
                type = NavType.StringType; nullable = true; defaultValue = null
            }),
            deepLinks = listOf(navDeepLink { uriPattern = "jalritix://historial?estado={estado}" })
        ) { HistorialRoute(nav)(this, it) }
    }
}
