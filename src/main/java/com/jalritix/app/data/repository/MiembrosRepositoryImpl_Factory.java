/*
 * Supplies MiembrosRepositoryImpl to Dagger, built around a RestApi taken from its provider on
 * each get call. create wraps a provider into the factory, while newInstance builds the repository
 * directly from a RestApi that is already resolved.
 */
package com.jalritix.app.data.repository;

import com.jalritix.app.data.remote.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MiembrosRepositoryImpl_Factory implements Factory<MiembrosRepositoryImpl> {
  private final Provider<RestApi> restApiProvider;

  public MiembrosRepositoryImpl_Factory(Provider<RestApi> restApiProvider) {
    this.restApiProvider = restApiProvider;
  }

  @Override
  public MiembrosRepositoryImpl get() {
    return newInstance(restApiProvider.get());
  }

  public static MiembrosRepositoryImpl_Factory create(Provider<RestApi> restApiProvider) {
    return new MiembrosRepositoryImpl_Factory(restApiProvider);
  }

  public static MiembrosRepositoryImpl newInstance(RestApi restApi) {
    return new MiembrosRepositoryImpl(restApi);
  }
}
