/*
 * Makes PagoDetalleViewModel known to Hilt through two map contributions keyed by its class.
 * BindsModule, installed in the ViewModelComponent, maps the key to the instance as a ViewModel.
 * KeyModule, installed in the ActivityRetainedComponent, puts the same key into the key set.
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

public final class PagoDetalleViewModel_HiltModules {
  private PagoDetalleViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger implements this abstract method itself, so the binding adds no construction logic of
     * its own.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PagoDetalleViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PagoDetalleViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PagoDetalleViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Returns a fixed true, because the key set records only membership.
      return true;
    }
  }
}
