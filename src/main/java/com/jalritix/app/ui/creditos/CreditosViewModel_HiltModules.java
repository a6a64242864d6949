package com.jalritix.app.ui.creditos;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Only holds the two modules. The private constructor keeps it from being instantiated.
 */
public final class CreditosViewModel_HiltModules {
  private CreditosViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds CreditosViewModel to the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CreditosViewModel.class)
    public abstract ViewModel binds(CreditosViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts the same class key into a Boolean map. The value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CreditosViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
