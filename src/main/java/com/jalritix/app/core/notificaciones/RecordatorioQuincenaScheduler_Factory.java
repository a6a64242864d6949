/*
 * Supplies RecordatorioQuincenaScheduler objects to Dagger by resolving a Context from its
 * provider on each get call and passing it to the scheduler constructor.
 */
package com.jalritix.app.core.notificaciones;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordatorioQuincenaScheduler_Factory implements Factory<RecordatorioQuincenaScheduler> {
  private final Provider<Context> contextProvider;

  public RecordatorioQuincenaScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecordatorioQuincenaScheduler get() {
    // Each call builds a new scheduler; any single-instance behaviour has to come from how the
    // binding is scoped, not from this factory.
    return newInstance(contextProvider.get());
  }

  public static RecordatorioQuincenaScheduler_Factory create(Provider<Context> contextProvider) {
    return new RecordatorioQuincenaScheduler_Factory(contextProvider);
  }

  public static RecordatorioQuincenaScheduler newInstance(Context context) {
    return new RecordatorioQuincenaScheduler(context);
  }
}
