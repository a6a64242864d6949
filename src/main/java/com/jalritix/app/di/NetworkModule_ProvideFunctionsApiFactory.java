/*
 * Supplies a FunctionsApi built by NetworkModule.INSTANCE.provideFunctionsApi from an OkHttpClient
 * and a Json instance. create stores the two providers, and each get resolves them and delegates,
 * so the factory holds no state beyond those provider references.
 */
package com.jalritix.app.di;

import com.jalritix.app.data.remote.FunctionsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideFunctionsApiFactory implements Factory<FunctionsApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideFunctionsApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public FunctionsApi get() {
    // Provider resolution happens here rather than in the constructor, so a dependency is not
    // created until a FunctionsApi is actually requested.
    return provideFunctionsApi(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideFunctionsApiFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideFunctionsApiFactory(clientProvider, jsonProvider);
  }

  public static FunctionsApi provideFunctionsApi(OkHttpClient client, Json json) {
    // checkNotNullFromProvides rejects a null return from the module method with a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideFunctionsApi(client, json));
  }
}
