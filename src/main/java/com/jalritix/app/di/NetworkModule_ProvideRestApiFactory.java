/*
 * Supplies a RestApi by resolving an OkHttpClient and a Json instance and delegating to
 * NetworkModule.INSTANCE.provideRestApi. The static provideRestApi can also be called directly
 * with ready-made arguments, skipping the providers entirely.
 */
package com.jalritix.app.di;

import com.jalritix.app.data.remote.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideRestApiFactory implements Factory<RestApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideRestApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public RestApi get() {
    // Each call asks both providers again, so the client and Json are not cached by this factory.
    return provideRestApi(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideRestApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideRestApiFactory(clientProvider, jsonProvider);
  }

  public static RestApi provideRestApi(OkHttpClient client, Json json) {
    // A null RestApi from the module method fails fast here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRestApi(client, json));
  }
}
