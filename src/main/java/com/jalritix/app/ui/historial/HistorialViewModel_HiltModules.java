package com.jalritix.app.ui.historial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HistorialViewModel_HiltModules {
  private HistorialViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds HistorialViewModel to the ViewModel map, keyed lazily by class name, so the class loads
     * only when looked up.
     */
    @Binds
    @IntoMap
    @LazyClassKey(HistorialViewModel.class)
    public abstract ViewModel binds(HistorialViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers the same lazy class key in a boolean map. The value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(HistorialViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
