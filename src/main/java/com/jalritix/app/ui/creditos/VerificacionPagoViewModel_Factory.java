/*
 * Builds a VerificacionPagoViewModel for Dagger from five dependencies: CreditosRepository,
 * RetencionRepository, EmpresaRepository, SessionManager and SavedStateHandle. The constructor
 * stores one provider per dependency. get resolves all five and passes them to newInstance, which
 * calls the view model constructor. create is the static way to obtain a factory from the five
 * providers. Nothing is cached, so each get yields a separate view model.
 */
package com.jalritix.app.ui.creditos;

import androidx.lifecycle.SavedStateHandle;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.CreditosRepository;
import com.jalritix.app.domain.repository.EmpresaRepository;
import com.jalritix.app.domain.repository.RetencionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerificacionPagoViewModel_Factory implements Factory<VerificacionPagoViewModel> {
  private final Provider<CreditosRepository> creditosRepositoryProvider;

  private final Provider<RetencionRepository> retencionRepositoryProvider;

  private final Provider<EmpresaRepository> empresaRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Stores the providers without calling them, so no dependency is resolved until get runs. The
   * parameter order is the same as in create and newInstance.
   */
  public VerificacionPagoViewModel_Factory(Provider<CreditosRepository> creditosRepositoryProvider,
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.creditosRepositoryProvider = creditosRepositoryProvider;
    this.retencionRepositoryProvider = retencionRepositoryProvider;
    this.empresaRepositoryProvider = empresaRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public VerificacionPagoViewModel get() {
    // Java evaluates arguments left to right, so the providers are called from CreditosRepository
    // first to SavedStateHandle last. Each call returns whatever instance that provider's scope
    // gives, so a new view model may or may not share repositories with earlier ones.
    return newInstance(creditosRepositoryProvider.get(), retencionRepositoryProvider.get(), empresaRepositoryProvider.get(), sessionManagerProvider.get(), savedStateHandleProvider.get());
  }

  public static VerificacionPagoViewModel_Factory create(
      Provider<CreditosRepository> creditosRepositoryProvider,
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new VerificacionPagoViewModel_Factory(creditosRepositoryProvider, retencionRepositoryProvider, empresaRepositoryProvider, sessionManagerProvider, savedStateHandleProvider);
  }

  /**
   * Lets a caller that already holds all five values skip the providers. It does no checks and
   * passes the values straight to the constructor in the same order.
   */
  public static VerificacionPagoViewModel newInstance(CreditosRepository creditosRepository,
      RetencionRepository retencionRepository, EmpresaRepository empresaRepository,
      SessionManager sessionManager, SavedStateHandle savedStateHandle) {
    return new VerificacionPagoViewModel(creditosRepository, retencionRepository, empresaRepository, sessionManager, savedStateHandle);
  }
}
