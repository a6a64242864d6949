package com.jalritix.app.core.notificaciones

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

/** Programa el chequeo periódico (cada 12 h) del recordatorio de quincena. */
@Singleton
class RecordatorioQuincenaScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /** Encola el trabajo periódico; con KEEP no reemplaza uno ya programado. */
    fun programar() {
        // Runs every 12 hours and only with a network connection.
        val trabajo = PeriodicWorkRequestBuilder<RecordatorioQuincenaWorker>(12L, TimeUnit.HOURS)
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
            )
            .build()
        // KEEP makes repeated calls harmless. The existing schedule and its period are not reset.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            TRABAJO_RECORDATORIO,
            ExistingPeriodicWorkPolicy.KEEP,
            trabajo,
        )
    }

    fun cancelar() {
        // This uses the same unique name as programar, so a later programar call enqueues a fresh
        // schedule.
        WorkManager.getInstance(context).cancelUniqueWork(TRABAJO_RECORDATORIO)
    }

    private companion object {
        /** Nombre único del trabajo periódico. */
        const val TRABAJO_RECORDATORIO = "recordatorio_quincena"
    }
}
