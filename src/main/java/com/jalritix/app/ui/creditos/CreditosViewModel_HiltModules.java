/*
 * Registers CreditosViewModel with Hilt's view-model lookup through two Dagger map contributions,
 * both keyed by the view model class. BindsModule lives in the ViewModelComponent and contributes
 * the instance itself as a ViewModel. KeyModule lives in the ActivityRetainedComponent and adds
 * the class to the key set.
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

public final class CreditosViewModel_HiltModules {
  private CreditosViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * An abstract binding needs no body, because Dagger supplies the CreditosViewModel from its
     * injectable constructor.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CreditosViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CreditosViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CreditosViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is constant, since only the presence of the key in the key set carries meaning.
      return true;
    }
  }
}
