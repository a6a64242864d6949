/*
 * Adapts the key-set entry of ResponsableViewModel_HiltModules.KeyModule to the Dagger Factory
 * interface. get and provide both forward to KeyModule.provide, and create hands back one shared
 * instance.
 */
package com.jalritix.app.ui.empresa;

import dagger.internal.Factory;

public final class ResponsableViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ResponsableViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ResponsableViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holding INSTANCE in a nested class defers building it until create is first called, and the
   * JVM initializes it exactly once.
   */
  private static final class InstanceHolder {
    private static final ResponsableViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ResponsableViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
