package com.jalritix.app.ui.retencion;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RetencionFormViewModel_HiltModules {
  private RetencionFormViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RetencionFormViewModel.class)
    public abstract ViewModel binds(RetencionFormViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key's presence matters; the true value carries no other meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(RetencionFormViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
