/*
 * Builds a ResponsableViewModel for Dagger from an EmpresaRepository and a SavedStateHandle. The
 * constructor keeps the two providers. get resolves both and passes them to newInstance, which
 * calls the view model constructor with the arguments in that order. create returns a new factory
 * around a given pair of providers.
 */
package com.jalritix.app.ui.empresa;

import androidx.lifecycle.SavedStateHandle;

import com.jalritix.app.domain.repository.EmpresaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResponsableViewModel_Factory implements Factory<ResponsableViewModel> {
  private final Provider<EmpresaRepository> empresaRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ResponsableViewModel_Factory(Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.empresaRepositoryProvider = empresaRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ResponsableViewModel get() {
    // Both providers are asked on every call, so each view model receives the repository and
    // handle current at that point. The argument order must match the constructor.
    return newInstance(empresaRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static ResponsableViewModel_Factory create(
      Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ResponsableViewModel_Factory(empresaRepositoryProvider, savedStateHandleProvider);
  }

  public static ResponsableViewModel newInstance(EmpresaRepository empresaRepository,
      SavedStateHandle savedStateHandle) {
    return new ResponsableViewModel(empresaRepository, savedStateHandle);
  }
}
