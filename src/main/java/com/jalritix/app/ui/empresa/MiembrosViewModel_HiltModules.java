package com.jalritix.app.ui.empresa;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Only holds the modules. The private constructor blocks instantiation.
 */
public final class MiembrosViewModel_HiltModules {
  private MiembrosViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds MiembrosViewModel to the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MiembrosViewModel.class)
    public abstract ViewModel binds(MiembrosViewModel vm);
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
    @LazyClassKey(MiembrosViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
