/*
 * Checks RootViewModel's start-up behaviour with a scripted TerminosRepository and an
 * ActualizacionRepository whose manifest always carries the given update notice and the number 3
 * that the pending-terms dialog later reports. Each test builds the view model, polls its state
 * flows with hasta and moves the clock with AppDePrueba.avanzar to reach the retry.
 * Terminos.consultas counts how many times the accepted version was read, which is how the tests
 * see whether a retry happened.
 */
package com.jalritix.app.ui.navigation

import com.jalritix.app.domain.model.AvisoActualizacion
import com.jalritix.app.domain.model.ManifiestoPublicado
import com.jalritix.app.domain.model.OrigenAceptacion
import com.jalritix.app.domain.repository.ActualizacionRepository
import com.jalritix.app.domain.repository.TerminosRepository
import com.jalritix.app.ui.AppDePrueba
import com.jalritix.app.ui.hasta
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reglas del arranque: re-aceptación de términos (con su reintento) y aviso de actualización. */
@RunWith(RobolectricTestRunner::class)
class RootViewModelTest {
    /** Responde las consultas de versión aceptada en orden; registrar falla si [registroFalla]. */
    private class Terminos(vararg val respuestas: Int?, val registroFalla: Boolean = false) : TerminosRepository {
        var consultas = 0
        /**
         * Each call hands out the next scripted answer and then counts it; past the end getOrNull
         * yields null, so Terminos(null, 3) answers null, then 3, then null from then on.
         */
        override suspend fun ultimaVersionAceptada() = Result.success(respuestas.getOrNull(consultas++))
        override suspend fun registrarAceptacion(version: Int, origen: OrigenAceptacion): Result<Unit> =
            if (registroFalla) Result.failure(Exception("sin red")) else Result.success(Unit)
    }

    /**
     * aviso defaults to null, so only the update test sees a notice in the manifest.
     */
    private fun modelo(terminos: TerminosRepository, aviso: AvisoActualizacion? = null) = RootViewModel(
        AppDePrueba.sesiones(),
        object : ActualizacionRepository {
            override suspend fun consultarManifiesto(versionCodeInstalada: Int) =
                Result.success(ManifiestoPublicado(aviso, 3, null))
        },
        terminos,
    )

    /**
     * Clears and re-saves the tokens before each test so every view model starts from the same
     * stored session in the shared AppDePrueba sessions.
     */
    @Before fun conSesion() = runBlocking {
        AppDePrueba.sesiones().clear()
        AppDePrueba.sesiones().saveAuth("token", "refresco", "usuario")
    }

    @Test
    fun sinAceptacionSeReintentaALos3Segundos() {
        // The first read gives null and the read 3 s later gives 3, equal to the manifest's 3, so
        // after the retry no terms are pending.
        val tarde = Terminos(null, 3)
        val m1 = modelo(tarde)
        hasta(5_000) { tarde.consultas == 1 }
        AppDePrueba.avanzar(3)
        hasta(5_000) { tarde.consultas == 2 }
        assertNull(m1.terminosPendientes.value)

        // Both reads give null, so once the retry also finds nothing the dialog opens for version
        // 3.
        val nunca = Terminos(null, null)
        val m2 = modelo(nunca)
        hasta(5_000) { nunca.consultas == 1 }
        AppDePrueba.avanzar(3)
        hasta(5_000) { m2.terminosPendientes.value != null }
        assertEquals(3, m2.terminosPendientes.value!!.aviso.version)
    }

    /** Versión aceptada anterior: diálogo sin reintento; si registrar falla, sigue con el error. */
    @Test
    fun versionAnteriorPideAceptarYUnFalloLoMantiene() {
        // Accepted version 2 is below 3: the dialog opens from the first read and consultas stays
        // at 1, so no retry happens; registroFalla makes the acceptance call fail.
        val terminos = Terminos(2, registroFalla = true)
        val m = modelo(terminos)
        hasta(5_000) { m.terminosPendientes.value != null }
        assertEquals(1, terminos.consultas)
        m.aceptarTerminos()
        // The failed registration must leave the dialog up with its error set and loading cleared.
        hasta(5_000) { m.terminosPendientes.value?.error != null }
        assertNotNull(m.terminosPendientes.value)
        assertEquals(false, m.terminosPendientes.value!!.isLoading)
    }

    @Test
    fun laActualizacionObligatoriaNoSeDescarta() {
        // The third argument marks the update mandatory and Terminos(3) keeps the terms dialog out
        // of the way; a mandatory notice survives descartarAvisoActualizacion, an optional one is
        // cleared.
        val obligatoria = modelo(Terminos(3), AvisoActualizacion("1.5.0", "https://d.example/a.apk", true, null))
        hasta(5_000) { obligatoria.avisoActualizacion.value != null }
        obligatoria.descartarAvisoActualizacion()
        assertNotNull(obligatoria.avisoActualizacion.value)

        val opcional = modelo(Terminos(3), AvisoActualizacion("1.5.0", "https://d.example/a.apk", false, null))
        hasta(5_000) { opcional.avisoActualizacion.value != null }
        opcional.descartarAvisoActualizacion()
        assertNull(opcional.avisoActualizacion.value)
    }
}
