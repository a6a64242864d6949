/*
 * Builds AuthRepositoryImpl from an AuthApi and the SessionManager, pulling both from their
 * providers on every get call and passing them through newInstance. Unlike TokenAuthenticator's
 * factory, this one resolves the API eagerly, so creating the repository also creates AuthApi.
 */
package com.jalritix.app.data.repository;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.data.remote.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AuthRepositoryImpl_Factory(Provider<AuthApi> authApiProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.authApiProvider = authApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    return newInstance(authApiProvider.get(), sessionManagerProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(Provider<AuthApi> authApiProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AuthRepositoryImpl_Factory(authApiProvider, sessionManagerProvider);
  }

  /**
   * newInstance lets callers that already hold both dependencies build the repository without
   * going through providers.
   */
  public static AuthRepositoryImpl newInstance(AuthApi authApi, SessionManager sessionManager) {
    return new AuthRepositoryImpl(authApi, sessionManager);
  }
}
