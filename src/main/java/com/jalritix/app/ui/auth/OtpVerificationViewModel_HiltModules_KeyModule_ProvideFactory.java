package com.jalritix.app.ui.auth;

import dagger.internal.Factory;

/**
 * Exposes KeyModule.provide as a shared Factory<Boolean>; the factory is stateless, so create
 * always returns the same instance.
 */
public final class OtpVerificationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OtpVerificationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OtpVerificationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The nested holder class delays creating INSTANCE until create first reads it, and JVM class
     * initialization makes that creation happen only once.
     */
    private static final OtpVerificationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OtpVerificationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
