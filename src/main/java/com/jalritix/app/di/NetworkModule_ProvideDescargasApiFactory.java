/*
 * Supplies a DescargasApi by resolving a logging interceptor and a Json instance and handing them
 * to NetworkModule.INSTANCE.provideDescargasApi. Unlike the factories that receive an
 * OkHttpClient, this one is given only the interceptor, so any HTTP client behind DescargasApi is
 * not supplied through this factory.
 */
package com.jalritix.app.di;

import com.jalritix.app.data.remote.DescargasApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideDescargasApiFactory implements Factory<DescargasApi> {
  private final Provider<HttpLoggingInterceptor> loggingProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideDescargasApiFactory(
      Provider<HttpLoggingInterceptor> loggingProvider, Provider<Json> jsonProvider) {
    this.loggingProvider = loggingProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DescargasApi get() {
    // Both dependencies are fetched anew from their providers on each call; scoping, if any, lives
    // in the providers.
    return provideDescargasApi(loggingProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideDescargasApiFactory create(
      Provider<HttpLoggingInterceptor> loggingProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideDescargasApiFactory(loggingProvider, jsonProvider);
  }

  public static DescargasApi provideDescargasApi(HttpLoggingInterceptor logging, Json json) {
    // The null check turns a null result from the module method into an immediate
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDescargasApi(logging, json));
  }
}
