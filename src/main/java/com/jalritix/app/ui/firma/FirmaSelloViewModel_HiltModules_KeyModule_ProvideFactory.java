/*
 * Wraps KeyModule.provide() as a Factory<Boolean>: create() hands out one shared instance held by
 * a nested class initialized on first use, and get() returns the boxed constant true.
 */
package com.jalritix.app.ui.firma;

import dagger.internal.Factory;

public final class FirmaSelloViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FirmaSelloViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FirmaSelloViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FirmaSelloViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FirmaSelloViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
