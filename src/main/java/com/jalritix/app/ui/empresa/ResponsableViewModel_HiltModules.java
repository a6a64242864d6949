/*
 * Makes ResponsableViewModel available to Hilt's view-model lookup with two Dagger map
 * contributions keyed by its class. BindsModule, installed in the ViewModelComponent, supplies the
 * instance as a ViewModel. KeyModule, installed in the ActivityRetainedComponent, records the
 * class in the key set.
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

public final class ResponsableViewModel_HiltModules {
  private ResponsableViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger implements this abstract binding using the ResponsableViewModel factory, so it adds
     * no logic of its own.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ResponsableViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ResponsableViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ResponsableViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key records membership in the set, so the value carries nothing and is always true.
      return true;
    }
  }
}
