/*
 * Declares the assisted factory through which Hilt's WorkManager support creates
 * RecordatorioQuincenaWorker instances.
 */
package com.jalritix.app.core.notificaciones;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface RecordatorioQuincenaWorker_AssistedFactory extends WorkerAssistedFactory<RecordatorioQuincenaWorker> {
}
