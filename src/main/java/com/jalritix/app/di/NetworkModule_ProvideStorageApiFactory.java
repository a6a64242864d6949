/*
 * Supplies a StorageApi by resolving an OkHttpClient and a Json instance and passing them to
 * NetworkModule.INSTANCE.provideStorageApi. The constructor only stores the providers, and no
 * dependency is created until get runs.
 */
package com.jalritix.app.di;

import com.jalritix.app.data.remote.StorageApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideStorageApiFactory implements Factory<StorageApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideStorageApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public StorageApi get() {
    // The client provider is resolved first, then the Json provider, matching the parameter order
    // of provideStorageApi.
    return provideStorageApi(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideStorageApiFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideStorageApiFactory(clientProvider, jsonProvider);
  }

  public static StorageApi provideStorageApi(OkHttpClient client, Json json) {
    // checkNotNullFromProvides guarantees a non-null StorageApi by throwing a NullPointerException
    // when the module method returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStorageApi(client, json));
  }
}
