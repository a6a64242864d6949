/*
 * Builds EmpresaRepositoryImpl from the REST, storage and functions APIs, the SessionManager and a
 * Context. It takes the same services as CreditosRepositoryImpl's factory but no Json instance.
 * Each get call resolves all five providers once and passes the results, in constructor order, to
 * newInstance. Nothing is cached, so any reuse comes only from how those bindings are scoped.
 */
package com.jalritix.app.data.repository;

import android.content.Context;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.data.remote.FunctionsApi;
import com.jalritix.app.data.remote.RestApi;
import com.jalritix.app.data.remote.StorageApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmpresaRepositoryImpl_Factory implements Factory<EmpresaRepositoryImpl> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<StorageApi> storageApiProvider;

  private final Provider<FunctionsApi> functionsApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  public EmpresaRepositoryImpl_Factory(Provider<RestApi> restApiProvider,
      Provider<StorageApi> storageApiProvider, Provider<FunctionsApi> functionsApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    this.restApiProvider = restApiProvider;
    this.storageApiProvider = storageApiProvider;
    this.functionsApiProvider = functionsApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public EmpresaRepositoryImpl get() {
    // All five providers are resolved before construction begins, so a failure in any of them
    // surfaces here and no repository is created.
    return newInstance(restApiProvider.get(), storageApiProvider.get(), functionsApiProvider.get(), sessionManagerProvider.get(), contextProvider.get());
  }

  public static EmpresaRepositoryImpl_Factory create(Provider<RestApi> restApiProvider,
      Provider<StorageApi> storageApiProvider, Provider<FunctionsApi> functionsApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    return new EmpresaRepositoryImpl_Factory(restApiProvider, storageApiProvider, functionsApiProvider, sessionManagerProvider, contextProvider);
  }

  /**
   * newInstance is the single construction point, shared by get and by callers that already hold
   * the dependencies.
   */
  public static EmpresaRepositoryImpl newInstance(RestApi restApi, StorageApi storageApi,
      FunctionsApi functionsApi, SessionManager sessionManager, Context context) {
    return new EmpresaRepositoryImpl(restApi, storageApi, functionsApi, sessionManager, context);
  }
}
