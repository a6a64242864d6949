/*
 * Provides TerminosRepositoryImpl to the dependency graph from a single RestApi, resolved from its
 * provider on every get call. Nothing is cached here, and newInstance builds the repository
 * directly when a RestApi is already at hand.
 */
package com.jalritix.app.data.repository;

import com.jalritix.app.data.remote.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TerminosRepositoryImpl_Factory implements Factory<TerminosRepositoryImpl> {
  private final Provider<RestApi> restApiProvider;

  public TerminosRepositoryImpl_Factory(Provider<RestApi> restApiProvider) {
    this.restApiProvider = restApiProvider;
  }

  @Override
  public TerminosRepositoryImpl get() {
    return newInstance(restApiProvider.get());
  }

  public static TerminosRepositoryImpl_Factory create(Provider<RestApi> restApiProvider) {
    return new TerminosRepositoryImpl_Factory(restApiProvider);
  }

  public static TerminosRepositoryImpl newInstance(RestApi restApi) {
    return new TerminosRepositoryImpl(restApi);
  }
}
