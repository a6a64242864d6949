/*
 * Builds a CreditosViewModel for Dagger's object graph from three dependencies:
 * CreditosRepository, RetencionRepository and SessionManager. The constructor only stores the
 * three providers. Each get call then pulls one value from every provider and hands them to
 * newInstance, which calls the view model constructor. create is the static way the graph obtains
 * a factory. newInstance lets a caller that already holds the three dependencies build the view
 * model directly.
 */
package com.jalritix.app.ui.creditos;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.CreditosRepository;
import com.jalritix.app.domain.repository.RetencionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreditosViewModel_Factory implements Factory<CreditosViewModel> {
  private final Provider<CreditosRepository> creditosRepositoryProvider;

  private final Provider<RetencionRepository> retencionRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public CreditosViewModel_Factory(Provider<CreditosRepository> creditosRepositoryProvider,
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.creditosRepositoryProvider = creditosRepositoryProvider;
    this.retencionRepositoryProvider = retencionRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public CreditosViewModel get() {
    // Every call asks each provider again. Whether the repositories and the session manager are
    // shared with earlier view models therefore depends on how those providers are scoped, not on
    // this factory. The arguments must stay in the constructor's order.
    return newInstance(creditosRepositoryProvider.get(), retencionRepositoryProvider.get(), sessionManagerProvider.get());
  }

  public static CreditosViewModel_Factory create(
      Provider<CreditosRepository> creditosRepositoryProvider,
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new CreditosViewModel_Factory(creditosRepositoryProvider, retencionRepositoryProvider, sessionManagerProvider);
  }

  public static CreditosViewModel newInstance(CreditosRepository creditosRepository,
      RetencionRepository retencionRepository, SessionManager sessionManager) {
    return new CreditosViewModel(creditosRepository, retencionRepository, sessionManager);
  }
}
