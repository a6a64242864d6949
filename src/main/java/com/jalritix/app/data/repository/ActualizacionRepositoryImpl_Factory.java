/*
 * Supplies ActualizacionRepositoryImpl to Dagger with its single DescargasApi dependency. create
 * wraps a provider into a factory, while newInstance builds the repository directly from a value
 * that is already resolved.
 */
package com.jalritix.app.data.repository;

import com.jalritix.app.data.remote.DescargasApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActualizacionRepositoryImpl_Factory implements Factory<ActualizacionRepositoryImpl> {
  private final Provider<DescargasApi> descargasApiProvider;

  public ActualizacionRepositoryImpl_Factory(Provider<DescargasApi> descargasApiProvider) {
    this.descargasApiProvider = descargasApiProvider;
  }

  @Override
  public ActualizacionRepositoryImpl get() {
    // The API is read from its provider on each get, so every repository built here receives
    // whatever DescargasApi instance that binding returns at that time.
    return newInstance(descargasApiProvider.get());
  }

  public static ActualizacionRepositoryImpl_Factory create(
      Provider<DescargasApi> descargasApiProvider) {
    return new ActualizacionRepositoryImpl_Factory(descargasApiProvider);
  }

  public static ActualizacionRepositoryImpl newInstance(DescargasApi descargasApi) {
    return new ActualizacionRepositoryImpl(descargasApi);
  }
}
