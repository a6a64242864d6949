/*
 * Builds ObservadorPagos instances for Dagger from three providers: an Android Context, the
 * SessionManager and the CreditosRepository. Each get call pulls a fresh value from every provider
 * and hands them to newInstance, which makes the single constructor call. Whether those values are
 * shared between instances depends only on how their bindings are scoped.
 */
package com.jalritix.app.core.notificaciones;

import android.content.Context;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.CreditosRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ObservadorPagos_Factory implements Factory<ObservadorPagos> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<CreditosRepository> creditosRepositoryProvider;

  public ObservadorPagos_Factory(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<CreditosRepository> creditosRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.creditosRepositoryProvider = creditosRepositoryProvider;
  }

  @Override
  public ObservadorPagos get() {
    // The providers are read in the constructor's parameter order, so a change to the constructor
    // must be matched here and in newInstance.
    return newInstance(contextProvider.get(), sessionManagerProvider.get(), creditosRepositoryProvider.get());
  }

  public static ObservadorPagos_Factory create(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<CreditosRepository> creditosRepositoryProvider) {
    return new ObservadorPagos_Factory(contextProvider, sessionManagerProvider, creditosRepositoryProvider);
  }

  public static ObservadorPagos newInstance(Context context, SessionManager sessionManager,
      CreditosRepository creditosRepository) {
    return new ObservadorPagos(context, sessionManager, creditosRepository);
  }
}
