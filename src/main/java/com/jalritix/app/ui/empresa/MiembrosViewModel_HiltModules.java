/*
 * Registers MiembrosViewModel with Hilt through two map entries keyed by its class. BindsModule,
 * in the ViewModelComponent, maps the key to the instance as a ViewModel. KeyModule, in the
 * ActivityRetainedComponent, adds the class to the key set used to recognize it.
 */
package com.jalritix.app.ui.empresa;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MiembrosViewModel_HiltModules {
  private MiembrosViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger provides this abstract binding from the MiembrosViewModel factory, so the method
     * needs no body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MiembrosViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MiembrosViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MiembrosViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only membership in the key set matters, so the value is fixed at true.
      return true;
    }
  }
}
