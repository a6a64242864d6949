/*
 * Creates FirmaSelloViewModel objects for the dependency graph. The constructor keeps the three
 * providers it is given. Each get() reads the EmpresaRepository, Context and SavedStateHandle from
 * those providers and passes the values to newInstance, which runs the view model's constructor.
 * create() builds the factory from the providers, and newInstance serves callers that already hold
 * the dependencies.
 */
package com.jalritix.app.ui.firma;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.jalritix.app.domain.repository.EmpresaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmaSelloViewModel_Factory implements Factory<FirmaSelloViewModel> {
  private final Provider<EmpresaRepository> empresaRepositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public FirmaSelloViewModel_Factory(Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<Context> contextProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.empresaRepositoryProvider = empresaRepositoryProvider;
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public FirmaSelloViewModel get() {
    // Providers are read on each call rather than once at construction, so every get() returns a
    // new view model built from the current provider values.
    return newInstance(empresaRepositoryProvider.get(), contextProvider.get(), savedStateHandleProvider.get());
  }

  public static FirmaSelloViewModel_Factory create(
      Provider<EmpresaRepository> empresaRepositoryProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new FirmaSelloViewModel_Factory(empresaRepositoryProvider, contextProvider, savedStateHandleProvider);
  }

  public static FirmaSelloViewModel newInstance(EmpresaRepository empresaRepository,
      Context context, SavedStateHandle savedStateHandle) {
    return new FirmaSelloViewModel(empresaRepository, context, savedStateHandle);
  }
}
