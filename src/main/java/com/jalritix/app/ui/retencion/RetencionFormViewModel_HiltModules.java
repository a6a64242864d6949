/*
 * Registers RetencionFormViewModel in Hilt's view-model map. BindsModule, installed in the
 * view-model component, maps the class key to the injected instance. KeyModule, installed in the
 * activity-retained component, adds the same class key to a key set marking the class as
 * injectable. Both modules must use the same LazyClassKey so the two entries match.
 */
package com.jalritix.app.ui.retencion;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RetencionFormViewModel_HiltModules {
  private RetencionFormViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RetencionFormViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(RetencionFormViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RetencionFormViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is only a presence marker; the map key carries the meaning.
      return true;
    }
  }
}
