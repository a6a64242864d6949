/*
 * Supplies the key-set entry of VerificacionPagoViewModel_HiltModules.KeyModule through the Dagger
 * Factory interface. get and provide both forward to KeyModule.provide. create always returns the
 * same instance from a holder class.
 */
package com.jalritix.app.ui.creditos;

import dagger.internal.Factory;

public final class VerificacionPagoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VerificacionPagoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VerificacionPagoViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays creating INSTANCE until create first reads it, and the JVM guarantees
   * a single initialization.
   */
  private static final class InstanceHolder {
    private static final VerificacionPagoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VerificacionPagoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
