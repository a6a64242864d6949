/*
 * Wraps the key-set entry of EmpresaViewModel_HiltModules.KeyModule as a Dagger Factory. Both get
 * and provide delegate to KeyModule.provide, and create returns one shared instance.
 */
package com.jalritix.app.ui.empresa;

import dagger.internal.Factory;

public final class EmpresaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EmpresaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EmpresaViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder-class initialization builds INSTANCE once, only when create is first called.
   */
  private static final class InstanceHolder {
    private static final EmpresaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EmpresaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
