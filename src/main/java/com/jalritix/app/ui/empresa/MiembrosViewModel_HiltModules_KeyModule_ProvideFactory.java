/*
 * Exposes the key-set entry of MiembrosViewModel_HiltModules.KeyModule as a Dagger Factory. get
 * and provide delegate to KeyModule.provide. create returns a single shared instance.
 */
package com.jalritix.app.ui.empresa;

import dagger.internal.Factory;

public final class MiembrosViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MiembrosViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MiembrosViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM loads this holder lazily, so INSTANCE is created once, when create first runs.
   */
  private static final class InstanceHolder {
    private static final MiembrosViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MiembrosViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
