/*
 * Registers VerificacionPagoViewModel for Hilt's view-model lookup with two map entries keyed by
 * its class. BindsModule, in the ViewModelComponent, contributes the instance as a ViewModel.
 * KeyModule, in the ActivityRetainedComponent, adds the class to the key set.
 */
package com.jalritix.app.ui.creditos;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VerificacionPagoViewModel_HiltModules {
  private VerificacionPagoViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger provides the implementation of this abstract binding. The map value is the
     * VerificacionPagoViewModel built by its factory.
     */
    @Binds
    @IntoMap
    @LazyClassKey(VerificacionPagoViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VerificacionPagoViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VerificacionPagoViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true, because the key alone marks the class in the key set.
      return true;
    }
  }
}
