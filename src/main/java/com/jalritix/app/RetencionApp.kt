package com.jalritix.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.core.content.ContextCompat
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import com.jalritix.app.core.notificaciones.ObservadorPagos
import com.jalritix.app.core.notificaciones.RecordatorioQuincenaWorker
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class RetencionApp : Hilt_RetencionApp(), Configuration.Provider {
    @Inject lateinit var workerFactory: HiltWorkerFactory

    /** Observador del ciclo de vida del proceso relacionado con los pagos reportados. */
    @Inject lateinit var observadorPagos: ObservadorPagos

    /**
     * Hands WorkManager the Hilt factory so workers get their dependencies injected. It reads
     * workerFactory, so it must not be accessed before injection.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        // Hilt injects the lateinit fields here; nothing above may touch them.
        super.onCreate()
        // Canales de recordatorios de quincena y de pagos.
        val nm = ContextCompat.getSystemService(this, NotificationManager::class.java)
        // A null manager skips channel creation silently. Re-creating an existing ID leaves its
        // user-changed settings in place. The IDs are the constants used when posting.
        nm?.createNotificationChannels(
            listOf(
                NotificationChannel(
                    RecordatorioQuincenaWorker.CANAL_RECORDATORIOS,
                    "Recordatorios de quincena",
                    NotificationManager.IMPORTANCE_DEFAULT,
                ).apply {
                    description = "Avisos de cierre de quincena y retenciones pendientes de emitir"
                },
                NotificationChannel(
                    ObservadorPagos.CANAL_PAGOS,
                    "Pagos y créditos",
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply {
                    description = "Resultado de la verificación de tus pagos reportados"
                },
            ),
        )
        // Registra el observador en el ciclo de vida del proceso.
        ProcessLifecycleOwner.get().lifecycle.addObserver(observadorPagos)
    }
}
