/*
 * Assembles CreditosRepositoryImpl from six dependencies: the REST, storage and functions APIs,
 * the SessionManager, a kotlinx Json instance and an Android Context. Each get call reads every
 * provider once, in constructor order, and passes the values to newInstance, the only place the
 * constructor is called. No instance is kept between calls.
 */
package com.jalritix.app.data.repository;

import android.content.Context;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.data.remote.FunctionsApi;
import com.jalritix.app.data.remote.RestApi;
import com.jalritix.app.data.remote.StorageApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class CreditosRepositoryImpl_Factory implements Factory<CreditosRepositoryImpl> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<StorageApi> storageApiProvider;

  private final Provider<FunctionsApi> functionsApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<Context> contextProvider;

  public CreditosRepositoryImpl_Factory(Provider<RestApi> restApiProvider,
      Provider<StorageApi> storageApiProvider, Provider<FunctionsApi> functionsApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Json> jsonProvider,
      Provider<Context> contextProvider) {
    this.restApiProvider = restApiProvider;
    this.storageApiProvider = storageApiProvider;
    this.functionsApiProvider = functionsApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.jsonProvider = jsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CreditosRepositoryImpl get() {
    // The arguments must stay in the constructor's order; because each one has a distinct type, a
    // mismatch fails to compile rather than silently wiring the wrong service.
    return newInstance(restApiProvider.get(), storageApiProvider.get(), functionsApiProvider.get(), sessionManagerProvider.get(), jsonProvider.get(), contextProvider.get());
  }

  public static CreditosRepositoryImpl_Factory create(Provider<RestApi> restApiProvider,
      Provider<StorageApi> storageApiProvider, Provider<FunctionsApi> functionsApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Json> jsonProvider,
      Provider<Context> contextProvider) {
    return new CreditosRepositoryImpl_Factory(restApiProvider, storageApiProvider, functionsApiProvider, sessionManagerProvider, jsonProvider, contextProvider);
  }

  /**
   * Exposed statically so that code holding resolved values can construct the repository directly,
   * with no provider lookups.
   */
  public static CreditosRepositoryImpl newInstance(RestApi restApi, StorageApi storageApi,
      FunctionsApi functionsApi, SessionManager sessionManager, Json json, Context context) {
    return new CreditosRepositoryImpl(restApi, storageApi, functionsApi, sessionManager, json, context);
  }
}
