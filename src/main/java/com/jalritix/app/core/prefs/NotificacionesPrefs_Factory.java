/*
 * Supplies NotificacionesPrefs to Dagger. Every get call resolves a Context from its provider and
 * constructs a new NotificacionesPrefs around it. Nothing is cached here, so reuse depends on how
 * the binding is scoped.
 */
package com.jalritix.app.core.prefs;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificacionesPrefs_Factory implements Factory<NotificacionesPrefs> {
  private final Provider<Context> contextProvider;

  public NotificacionesPrefs_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificacionesPrefs get() {
    return newInstance(contextProvider.get());
  }

  public static NotificacionesPrefs_Factory create(Provider<Context> contextProvider) {
    return new NotificacionesPrefs_Factory(contextProvider);
  }

  public static NotificacionesPrefs newInstance(Context context) {
    return new NotificacionesPrefs(context);
  }
}
