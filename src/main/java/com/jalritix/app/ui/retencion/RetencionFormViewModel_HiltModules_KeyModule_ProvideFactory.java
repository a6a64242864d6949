/*
 * Exposes KeyModule's boolean marker as a Factory by delegating to KeyModule.provide(); create()
 * returns one shared instance rather than allocating per call.
 */
package com.jalritix.app.ui.retencion;

import dagger.internal.Factory;

public final class RetencionFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RetencionFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RetencionFormViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on first access, so the shared instance is created lazily
   * and thread-safely.
   */
  private static final class InstanceHolder {
    private static final RetencionFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RetencionFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
