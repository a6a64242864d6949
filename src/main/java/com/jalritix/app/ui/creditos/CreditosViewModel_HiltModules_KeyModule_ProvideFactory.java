/*
 * Exposes the key-set entry of CreditosViewModel_HiltModules.KeyModule as a Dagger Factory. get
 * and provide both delegate to KeyModule.provide. create returns one shared instance kept in a
 * holder class.
 */
package com.jalritix.app.ui.creditos;

import dagger.internal.Factory;

public final class CreditosViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreditosViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CreditosViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on first access, so INSTANCE is built once, at the first
   * create call.
   */
  private static final class InstanceHolder {
    private static final CreditosViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreditosViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
