package com.jalritix.app.ui.creditos;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two modules for this ViewModel. The private constructor blocks instances.
 */
public final class VerificacionPagoViewModel_HiltModules {
  private VerificacionPagoViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds VerificacionPagoViewModel to the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(VerificacionPagoViewModel.class)
    public abstract ViewModel binds(VerificacionPagoViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same key to the Boolean map. The returned value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VerificacionPagoViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
