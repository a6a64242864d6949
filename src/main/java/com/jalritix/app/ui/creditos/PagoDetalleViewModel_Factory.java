/*
 * Builds a PagoDetalleViewModel for Dagger from a CreditosRepository and a SavedStateHandle. The
 * constructor keeps the two providers untouched. get resolves both and passes them to newInstance,
 * which calls the view model constructor with the arguments in that order. create wraps a given
 * pair of providers in a new factory.
 */
package com.jalritix.app.ui.creditos;

import androidx.lifecycle.SavedStateHandle;

import com.jalritix.app.domain.repository.CreditosRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PagoDetalleViewModel_Factory implements Factory<PagoDetalleViewModel> {
  private final Provider<CreditosRepository> creditosRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public PagoDetalleViewModel_Factory(Provider<CreditosRepository> creditosRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.creditosRepositoryProvider = creditosRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PagoDetalleViewModel get() {
    // Both providers are queried on each call, so every new view model receives whatever
    // repository and handle the providers yield at that moment.
    return newInstance(creditosRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static PagoDetalleViewModel_Factory create(
      Provider<CreditosRepository> creditosRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PagoDetalleViewModel_Factory(creditosRepositoryProvider, savedStateHandleProvider);
  }

  public static PagoDetalleViewModel newInstance(CreditosRepository creditosRepository,
      SavedStateHandle savedStateHandle) {
    return new PagoDetalleViewModel(creditosRepository, savedStateHandle);
  }
}
