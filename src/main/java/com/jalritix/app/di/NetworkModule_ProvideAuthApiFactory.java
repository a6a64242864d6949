/*
 * Supplies an AuthApi to the dependency graph by asking its two providers for an OkHttpClient and
 * a Json instance and passing both to NetworkModule.INSTANCE.provideAuthApi. Both providers are
 * queried again on every get call, so whether the same client or Json object is reused depends on
 * how those providers are scoped.
 */
package com.jalritix.app.di;

import com.jalritix.app.data.remote.AuthApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAuthApiFactory implements Factory<AuthApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideAuthApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AuthApi get() {
    return provideAuthApi(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideAuthApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideAuthApiFactory(clientProvider, jsonProvider);
  }

  public static AuthApi provideAuthApi(OkHttpClient client, Json json) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // get never hands out a null AuthApi.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthApi(client, json));
  }
}
