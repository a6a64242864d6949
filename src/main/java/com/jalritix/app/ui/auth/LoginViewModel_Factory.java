/*
 * Builds LoginViewModel instances from an AuthRepository and a TerminosRepository. create wraps
 * the two providers, and get resolves both and passes them to newInstance, which calls the
 * LoginViewModel constructor directly.
 */
package com.jalritix.app.ui.auth;

import com.jalritix.app.domain.repository.AuthRepository;
import com.jalritix.app.domain.repository.TerminosRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TerminosRepository> terminosRepositoryProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<TerminosRepository> terminosRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.terminosRepositoryProvider = terminosRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // Repositories are taken from their providers on every call, so each LoginViewModel receives
    // whatever instances those providers return at that moment.
    return newInstance(authRepositoryProvider.get(), terminosRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<TerminosRepository> terminosRepositoryProvider) {
    return new LoginViewModel_Factory(authRepositoryProvider, terminosRepositoryProvider);
  }

  public static LoginViewModel newInstance(AuthRepository authRepository,
      TerminosRepository terminosRepository) {
    // newInstance does no resolution of its own and can be called with explicit repositories, for
    // example from a test.
    return new LoginViewModel(authRepository, terminosRepository);
  }
}
