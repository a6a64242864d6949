/*
 * Registers HistorialViewModel under its own class key in two places. BindsModule, installed in
 * ViewModelComponent, adds the view model to a map of ViewModel values. KeyModule, installed in
 * ActivityRetainedComponent, adds that key with a true value to a key set.
 */
package com.jalritix.app.ui.historial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HistorialViewModel_HiltModules {
  private HistorialViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HistorialViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(HistorialViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HistorialViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true, so this entry differs from the others only by its key.
      return true;
    }
  }
}
