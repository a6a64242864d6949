/*
 * Serves the constant from KeyModule.provide() through the Factory<Boolean> interface: create()
 * returns a single shared instance, created lazily by a nested holder class, and get() delegates
 * to the static provide().
 */
package com.jalritix.app.ui.historial;

import dagger.internal.Factory;

public final class HistorialViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HistorialViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HistorialViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final HistorialViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HistorialViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
