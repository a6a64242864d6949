/*
 * Runs the repositories over the real Retrofit/OkHttp stack from PilaDatos against the stub
 * server. Three areas are checked. The first is user-facing error texts, token refresh and session
 * loss. The second is a company's default retention percentage and the duplicate-RIF error. The
 * third is the retention lifecycle, from the pending filter through voucher and PDF to annulment
 * after the fortnight is declared.
 */
package com.jalritix.app.data

import com.jalritix.app.TestBackend
import com.jalritix.app.core.toUserMessage
import com.jalritix.app.data.remote.AuthInterceptor
import com.jalritix.app.data.remote.TokenAuthenticator
import com.jalritix.app.di.NetworkModule
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.repository.FiltrosHistorial
import java.net.SocketTimeoutException
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repositories through the real Retrofit/OkHttp stack against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class RepositoriosBackendTest {
    @get:Rule val backend = TestBackend()
    /**
     * Lazy, so the stack and its SessionManager are built inside the test, after the TestBackend
     * rule has cleared the stored session.
     */
    private val pila by lazy { PilaDatos() }

    @Test fun inicioDeSesionRefrescoYCierrePorTokenVencido() = runBlocking {
        val email = "u${UUID.randomUUID()}@prueba.example"
        TestBackend.stub.crearUsuario(email, "clave123")
        // A wrong password and, below, a wrong registration code each map through toUserMessage to
        // a fixed Spanish text.
        assertEquals("Correo o contraseña incorrectos.", pila.auth.login(email, "otra123").exceptionOrNull()!!.toUserMessage())
        assertEquals(
            "El código expiró o no es válido. Solicita un código nuevo.",
            pila.auth.verificarCodigoRegistro(email, "000000").exceptionOrNull()!!.toUserMessage(),
        )
        pila.auth.login(email, "clave123").getOrThrow()
        val inicial = pila.sesion.current()
        assertTrue(inicial.isLoggedIn && inicial.userId != null)

        TestBackend.stub.expirarSesiones()
        // The refresh times out: the 401 stands and the session stays for the next request.
        val json = NetworkModule.provideJson()
        // A separate auth API whose every call throws a timeout, so the token refresh fails
        // without a reply from the server.
        val sinRed = NetworkModule.provideAuthApi(OkHttpClient.Builder().addInterceptor { throw SocketTimeoutException() }.build(), json)
        val cliente = NetworkModule.provideApiClient(AuthInterceptor(pila.sesion), TokenAuthenticator(pila.sesion) { sinRed }, NetworkModule.provideLoggingInterceptor())
        // The request made with expired tokens fails, yet a refresh that times out leaves the
        // session signed in.
        assertTrue(runCatching { NetworkModule.provideRestApi(cliente, json).getEmpresas() }.isFailure)
        assertTrue(pila.sesion.current().isLoggedIn)
        assertTrue(pila.empresas.listarEmpresas().isSuccess) // 401 → un refresco → reintento
        assertNotEquals(inicial.accessToken, pila.sesion.current().accessToken)

        // With the refresh token expired as well, the refresh is refused: the request fails and
        // the session is signed out.
        TestBackend.stub.expirarSesiones(tambienRefresh = true)
        assertTrue(pila.empresas.listarEmpresas().isFailure)
        assertFalse(pila.sesion.current().isLoggedIn)
    }

    @Test fun porcentajeVuelveA75YRifDuplicado() = runBlocking {
        val id = pila.entrarConEmpresa(TestBackend.stub, porcentaje = 80.0)
        val e = pila.empresas.obtenerEmpresa(id).getOrThrow()!!
        // The delta of 0.0 requires an exact match, first with 80 and then with 75 after the
        // update.
        assertEquals(80.0, e.porcentajeRetencionDefault, 0.0)
        pila.empresas.actualizarEmpresa(id, e.rif, e.razonSocial, null, 75.0).getOrThrow()
        assertEquals(75.0, pila.empresas.obtenerEmpresa(id).getOrThrow()!!.porcentajeRetencionDefault, 0.0)
        assertEquals(
            "Ya existe una empresa registrada con ese RIF.",
            pila.empresas.crearEmpresa(e.rif, "Otra C.A.", null, 75.0).exceptionOrNull()!!.toUserMessage(),
        )
    }

    @Test fun historialFiltradoComprobanteYAnulacionDeQuincenaDeclarada() = runBlocking {
        val emp = pila.entrarConEmpresa(TestBackend.stub)
        val r = pila.retenciones
        val prov = r.crearProveedor(emp, "J123456784", "Proveedor Uno", "ordinario").getOrThrow()
        val hoy = CalculoRetencion.hoyVenezuela()
        val pendiente = r.guardarRetencionManual(pila.factura(emp, prov.id, "1", hoy, 16.0)).getOrThrow()
        // With VAT 0 the second invoice is not pending, so the pending filter returns only the
        // first id.
        r.guardarRetencionManual(pila.factura(emp, prov.id, "2", hoy, 0.0)).getOrThrow() // exenta
        assertEquals(
            listOf(pendiente.id),
            r.listarRetenciones(emp, FiltrosHistorial(estado = "pendiente"), 0).getOrThrow().map { it.retencion.id },
        )

        val comprobante = r.emitirComprobante(pendiente.id).getOrThrow()
        // Voucher numbers begin with the period of the issue date.
        assertTrue(comprobante.numeroComprobante.startsWith(CalculoRetencion.periodo(hoy)))
        val pdf = r.descargarComprobante(comprobante.pdfPath!!, comprobante.numeroComprobante).getOrThrow()
        // The first four bytes of the downloaded file must be the PDF header.
        assertEquals("%PDF", pdf.readBytes().copyOf(4).decodeToString())

        // Declaring the TXT for the retention's period and fortnight makes the next annulment ask
        // for confirmation instead of going through.
        r.registrarDeclaracionTxt(emp, pendiente.periodo!!, pendiente.quincena!!).getOrThrow()
        assertTrue(r.anularComprobante(pendiente.id, "Error de datos").getOrThrow().requiereConfirmacion)
        // Repeating with confirmarDeclarada set goes through, and the result is flagged as made
        // after the declaration.
        assertTrue(r.anularComprobante(pendiente.id, "Error de datos", confirmarDeclarada = true).getOrThrow().postDeclaracion)
    }
}
