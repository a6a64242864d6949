/*
 * Wires the repositories by hand from NetworkModule's provider functions instead of through Hilt.
 * All of them share one SessionManager, so a login through auth is seen by the interceptor, the
 * token authenticator and the other repositories. On top of that, entrarConEmpresa creates a
 * signed-in user with a selected company, and factura builds retention inputs with fixed amounts.
 */
package com.jalritix.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.data.remote.AuthInterceptor
import com.jalritix.app.data.remote.TokenAuthenticator
import com.jalritix.app.data.repository.AuthRepositoryImpl
import com.jalritix.app.data.repository.EmpresaRepositoryImpl
import com.jalritix.app.data.repository.RetencionRepositoryImpl
import com.jalritix.app.di.NetworkModule
import com.jalritix.app.domain.repository.NuevaRetencionInput
import com.jalritix.stubs.StubBackend
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** Test support: the app's data stack as NetworkModule builds it, over a real SessionManager. */
class PilaDatos(val ctx: Context = ApplicationProvider.getApplicationContext()) {
    val sesion = SessionManager(ctx)
    private val json = NetworkModule.provideJson()
    private val log = NetworkModule.provideLoggingInterceptor()
    private val interceptor = AuthInterceptor(sesion)
    private val authApi = NetworkModule.provideAuthApi(NetworkModule.provideAuthClient(interceptor, log), json)
    /**
     * The authenticator receives authApi through a lambda, and authApi runs on its own client
     * built without that authenticator, so a refresh request is not itself retried by it.
     */
    private val cliente = NetworkModule.provideApiClient(interceptor, TokenAuthenticator(sesion) { authApi }, log)
    private val rest = NetworkModule.provideRestApi(cliente, json)
    private val storage = NetworkModule.provideStorageApi(cliente, json)
    private val funciones = NetworkModule.provideFunctionsApi(cliente, json)
    val auth = AuthRepositoryImpl(authApi, sesion)
    val empresas = EmpresaRepositoryImpl(rest, storage, funciones, sesion, ctx)
    val retenciones = RetencionRepositoryImpl(rest, storage, funciones, json, sesion, ctx)

    /** A new user signed in with a new active company; returns the company id. */
    fun entrarConEmpresa(stub: StubBackend, email: String = "u${UUID.randomUUID()}@prueba.example", porcentaje: Double = 75.0) =
        runBlocking {
            stub.crearUsuario(email, "clave123")
            auth.login(email, "clave123").getOrThrow()
            // A random nine-digit RIF after "J", so repeated runs against the same server do not
            // hit the duplicate-RIF error.
            val id = empresas.crearEmpresa("J${(100_000_000..999_999_999).random()}", "Prueba C.A.", null, porcentaje)
                .getOrThrow().id
            empresas.seleccionarEmpresa(id)
            id
        }

    /** An invoice with VAT [iva] on a base of 100, retained at 75 %. */
    fun factura(empresaId: String, proveedorId: String, numero: String, fecha: LocalDate, iva: Double) =
        NuevaRetencionInput(empresaId, proveedorId, numero, "00-$numero", fecha, 100 + iva, 0.0, 100.0, 16.0, iva,
            porcentajeRetencion = 75.0)
}
