/*
 * Checks the fortnight-close reminder from start to end. A company with one pending retention is
 * created on the stub server, the reminder is switched on and scheduled as the Home switch does,
 * and the worker is built by the app's own WorkerFactory and run directly. The Hoy shadow fixes
 * the day CalculoRetencion reports, so the due check and the message do not depend on the real
 * clock. The notification is read back from Robolectric's NotificationManager shadow, and a second
 * run checks that it is posted only once.
 */
package com.jalritix.app.core

import android.app.Notification
import android.app.NotificationManager
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.jalritix.app.TestBackend
import com.jalritix.app.core.notificaciones.RecordatorioQuincenaScheduler
import com.jalritix.app.core.notificaciones.RecordatorioQuincenaWorker
import com.jalritix.app.core.prefs.NotificacionesPrefs
import com.jalritix.app.data.PilaDatos
import com.jalritix.app.domain.calc.CalculoRetencion
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The reminder the Home switch schedules, run by the app's worker factory with "today" two days before the close. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordatorioQuincenaWorkerTest.Hoy::class])
class RecordatorioQuincenaWorkerTest {
    @get:Rule val backend = TestBackend()

    @Implements(CalculoRetencion::class)
    class Hoy {
        @Implementation fun hoyVenezuela(): LocalDate = LocalDate.of(2026, 5, 13)
    }

    @Test fun avisaLasPendientesAntesDelCierre() = runBlocking {
        val pila = PilaDatos()
        val emp = pila.entrarConEmpresa(TestBackend.stub)
        val prov = pila.retenciones.crearProveedor(emp, "J123456784", "Proveedor Uno", "ordinario").getOrThrow()
        // An invoice dated inside the first fortnight with VAT 16, so it counts as one pending
        // retention for the close the reminder warns about.
        pila.retenciones.guardarRetencionManual(pila.factura(emp, prov.id, "1", LocalDate.of(2026, 5, 2), 16.0)).getOrThrow()

        // Lo que hace el switch de Inicio al activarse.
        NotificacionesPrefs(pila.ctx).setRecordatorioActivo(true)
        RecordatorioQuincenaScheduler(pila.ctx).programar()
        val wm = WorkManager.getInstance(pila.ctx)
        // Scheduling must leave exactly one unique work entry that is not finished yet; the test
        // then runs the worker by hand instead of waiting for WorkManager.
        assertFalse(wm.getWorkInfosForUniqueWork("recordatorio_quincena").get().single().state.isFinished)

        val exec = Executors.newSingleThreadExecutor()
        // The factory comes from the Application's Configuration.Provider, so the worker is
        // created the way the app's WorkManager would create it.
        val fabrica = (pila.ctx.applicationContext as Configuration.Provider).workManagerConfiguration.workerFactory
        // Parameters are built by hand on a single-thread executor; the last two callbacks throw
        // if called, so any progress or foreground update from the worker fails the test.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            exec, Dispatchers.Default, WorkManagerTaskExecutor(exec), fabrica, { _, _, _ -> error("sin uso") },
            { _, _, _ -> error("sin uso") })
        val worker = fabrica.createWorkerWithDefaultFallback(pila.ctx, RecordatorioQuincenaWorker::class.java.name, params)
            as RecordatorioQuincenaWorker
        // doWork is called directly, outside WorkManager's scheduling, and must return success.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())

        val n = shadowOf(pila.ctx.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("recordatorios", n.channelId)
        // One pending retention gives the singular wording, with the close shown as day/month.
        assertEquals("Tienes 1 retención pendiente de emitir antes del 15/05.", n.extras.getString(Notification.EXTRA_TEXT))
        // Tapping the notification opens the history deep link filtered to pending retentions.
        assertEquals("jalritix://historial?estado=pendiente", shadowOf(n.contentIntent).savedIntent.dataString)
        // Una vez por día: la segunda pasada no vuelve a avisar.
        worker.doWork()
        // The second doWork result is not checked; only the unchanged count of one notification
        // matters.
        assertEquals(1, shadowOf(pila.ctx.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }
}
