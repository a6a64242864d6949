/*
 * Assembles RetencionRepositoryImpl from the REST, storage and functions APIs, a kotlinx Json
 * instance, the SessionManager and a Context. Each get call reads all six providers once and
 * forwards the values to newInstance. Its argument order differs from CreditosRepositoryImpl's
 * factory, with Json placed before SessionManager. Any change copied between the two factories
 * must keep each constructor's own order.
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

public final class RetencionRepositoryImpl_Factory implements Factory<RetencionRepositoryImpl> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<StorageApi> storageApiProvider;

  private final Provider<FunctionsApi> functionsApiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  public RetencionRepositoryImpl_Factory(Provider<RestApi> restApiProvider,
      Provider<StorageApi> storageApiProvider, Provider<FunctionsApi> functionsApiProvider,
      Provider<Json> jsonProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<Context> contextProvider) {
    this.restApiProvider = restApiProvider;
    this.storageApiProvider = storageApiProvider;
    this.functionsApiProvider = functionsApiProvider;
    this.jsonProvider = jsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RetencionRepositoryImpl get() {
    // Values are resolved left to right in constructor order; since each parameter has a distinct
    // type, a misplaced argument is a compile error rather than a silent mis-wiring.
    return newInstance(restApiProvider.get(), storageApiProvider.get(), functionsApiProvider.get(), jsonProvider.get(), sessionManagerProvider.get(), contextProvider.get());
  }

  public static RetencionRepositoryImpl_Factory create(Provider<RestApi> restApiProvider,
      Provider<StorageApi> storageApiProvider, Provider<FunctionsApi> functionsApiProvider,
      Provider<Json> jsonProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<Context> contextProvider) {
    return new RetencionRepositoryImpl_Factory(restApiProvider, storageApiProvider, functionsApiProvider, jsonProvider, sessionManagerProvider, contextProvider);
  }

  /**
   * The static form lets callers with resolved dependencies build the repository without a factory
   * instance or provider lookups.
   */
  public static RetencionRepositoryImpl newInstance(RestApi restApi, StorageApi storageApi,
      FunctionsApi functionsApi, Json json, SessionManager sessionManager, Context context) {
    return new RetencionRepositoryImpl(restApi, storageApi, functionsApi, json, sessionManager, context);
  }
}
