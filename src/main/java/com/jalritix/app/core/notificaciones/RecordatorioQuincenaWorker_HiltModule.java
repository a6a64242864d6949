/*
 * Binds RecordatorioQuincenaWorker's assisted factory into a singleton-level map keyed by the
 * worker's fully qualified class name. The key must match that name exactly, or the worker cannot
 * be found when WorkManager requests it by class name.
 */
package com.jalritix.app.core.notificaciones;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
@InstallIn(SingletonComponent.class)
public interface RecordatorioQuincenaWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.jalritix.app.core.notificaciones.RecordatorioQuincenaWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      RecordatorioQuincenaWorker_AssistedFactory factory);
}
