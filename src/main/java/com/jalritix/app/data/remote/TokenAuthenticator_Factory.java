/*
 * Builds TokenAuthenticator from the SessionManager and a lazily resolved AuthApi. The session
 * manager is fetched when the authenticator is constructed, while the API is wrapped so that it is
 * only created on first use.
 */
package com.jalritix.app.data.remote;

import com.jalritix.app.core.session.SessionManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenAuthenticator_Factory implements Factory<TokenAuthenticator> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AuthApi> authApiProvider;

  public TokenAuthenticator_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<AuthApi> authApiProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.authApiProvider = authApiProvider;
  }

  @Override
  public TokenAuthenticator get() {
    // DoubleCheck.lazy waits to call authApiProvider until the Lazy is first read, then returns
    // that same instance on every later read, so building the authenticator never builds AuthApi.
    return newInstance(sessionManagerProvider.get(), DoubleCheck.lazy(authApiProvider));
  }

  public static TokenAuthenticator_Factory create(Provider<SessionManager> sessionManagerProvider,
      Provider<AuthApi> authApiProvider) {
    return new TokenAuthenticator_Factory(sessionManagerProvider, authApiProvider);
  }

  public static TokenAuthenticator newInstance(SessionManager sessionManager, Lazy<AuthApi> authApi) {
    return new TokenAuthenticator(sessionManager, authApi);
  }
}
