/*
 * Produces the OkHttpClient built from an AuthInterceptor and an HttpLoggingInterceptor.
 * Construction is left entirely to NetworkModule.INSTANCE.provideAuthClient, which decides how the
 * two interceptors are attached and in what order. The factory only resolves both providers at get
 * time and forwards the results, and create simply wraps the providers without touching them.
 */
package com.jalritix.app.di;

import com.jalritix.app.data.remote.AuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideAuthClientFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> loggingProvider;

  public NetworkModule_ProvideAuthClientFactory(Provider<AuthInterceptor> authInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.loggingProvider = loggingProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor provider is resolved before the logging provider, in the same order as the
    // parameters of provideAuthClient.
    return provideAuthClient(authInterceptorProvider.get(), loggingProvider.get());
  }

  public static NetworkModule_ProvideAuthClientFactory create(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingProvider) {
    return new NetworkModule_ProvideAuthClientFactory(authInterceptorProvider, loggingProvider);
  }

  public static OkHttpClient provideAuthClient(AuthInterceptor authInterceptor,
      HttpLoggingInterceptor logging) {
    // A null client from the module method stops here with a NullPointerException rather than
    // reaching any consumer.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthClient(authInterceptor, logging));
  }
}
