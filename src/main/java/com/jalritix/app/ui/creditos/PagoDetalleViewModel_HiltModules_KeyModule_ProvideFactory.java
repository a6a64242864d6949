/*
 * Adapts the key-set entry from PagoDetalleViewModel_HiltModules.KeyModule to the Dagger Factory
 * interface. get boxes the result of provide, which delegates to KeyModule. create hands out a
 * single shared instance from a lazily loaded holder.
 */
package com.jalritix.app.ui.creditos;

import dagger.internal.Factory;

public final class PagoDetalleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PagoDetalleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PagoDetalleViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class-loading rules make the holder initialize INSTANCE exactly once, on the first create
   * call.
   */
  private static final class InstanceHolder {
    private static final PagoDetalleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PagoDetalleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
