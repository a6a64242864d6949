/*
 * Implements the worker's assisted factory by forwarding each create call to
 * RecordatorioQuincenaWorker_Factory, which adds the injected dependencies to the runtime context
 * and parameters. Both static methods wrap a new implementation in an InstanceFactory. One returns
 * it as a javax.inject.Provider and the other as a dagger.internal.Provider, so either provider
 * type hands out that same instance on every request.
 */
package com.jalritix.app.core.notificaciones;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class RecordatorioQuincenaWorker_AssistedFactory_Impl implements RecordatorioQuincenaWorker_AssistedFactory {
  private final RecordatorioQuincenaWorker_Factory delegateFactory;

  RecordatorioQuincenaWorker_AssistedFactory_Impl(RecordatorioQuincenaWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RecordatorioQuincenaWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  public static Provider<RecordatorioQuincenaWorker_AssistedFactory> create(
      RecordatorioQuincenaWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RecordatorioQuincenaWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<RecordatorioQuincenaWorker_AssistedFactory> createFactoryProvider(
      RecordatorioQuincenaWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RecordatorioQuincenaWorker_AssistedFactory_Impl(delegateFactory));
  }
}
