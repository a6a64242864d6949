/*
 * Produces RootViewModel from a SessionManager, an ActualizacionRepository and a
 * TerminosRepository. The constructor keeps one provider per dependency. get() resolves them and
 * hands them to newInstance, which calls the view model's constructor with them in the same order.
 */
package com.jalritix.app.ui.navigation;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.ActualizacionRepository;
import com.jalritix.app.domain.repository.TerminosRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RootViewModel_Factory implements Factory<RootViewModel> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ActualizacionRepository> actualizacionRepositoryProvider;

  private final Provider<TerminosRepository> terminosRepositoryProvider;

  public RootViewModel_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<ActualizacionRepository> actualizacionRepositoryProvider,
      Provider<TerminosRepository> terminosRepositoryProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.actualizacionRepositoryProvider = actualizacionRepositoryProvider;
    this.terminosRepositoryProvider = terminosRepositoryProvider;
  }

  @Override
  public RootViewModel get() {
    // Providers are consulted on every call, so two get() calls give two distinct RootViewModel
    // objects rather than a cached one.
    return newInstance(sessionManagerProvider.get(), actualizacionRepositoryProvider.get(), terminosRepositoryProvider.get());
  }

  /**
   * Static counterpart of the constructor; the three provider types differ, so a swapped argument
   * is a compile error.
   */
  public static RootViewModel_Factory create(Provider<SessionManager> sessionManagerProvider,
      Provider<ActualizacionRepository> actualizacionRepositoryProvider,
      Provider<TerminosRepository> terminosRepositoryProvider) {
    return new RootViewModel_Factory(sessionManagerProvider, actualizacionRepositoryProvider, terminosRepositoryProvider);
  }

  public static RootViewModel newInstance(SessionManager sessionManager,
      ActualizacionRepository actualizacionRepository,
      TerminosRepository terminosRepository) {
    return new RootViewModel(sessionManager, actualizacionRepository, terminosRepository);
  }
}
