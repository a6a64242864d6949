/*
 * Builds an EmpresaViewModel for Dagger from an EmpresaRepository and an AuthRepository. The
 * constructor holds the two providers. get resolves each once per call and forwards them to
 * newInstance, which invokes the view model constructor in that order. create builds a factory
 * from a given pair of providers.
 */
package com.jalritix.app.ui.empresa;

import com.jalritix.app.domain.repository.AuthRepository;
import com.jalritix.app.domain.repository.EmpresaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmpresaViewModel_Factory implements Factory<EmpresaViewModel> {
  private final Provider<EmpresaRepository> empresaRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public EmpresaViewModel_Factory(Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.empresaRepositoryProvider = empresaRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public EmpresaViewModel get() {
    // A fresh view model comes from each call. The repositories it receives are shared or new
    // according to how their providers are scoped.
    return newInstance(empresaRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static EmpresaViewModel_Factory create(
      Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new EmpresaViewModel_Factory(empresaRepositoryProvider, authRepositoryProvider);
  }

  public static EmpresaViewModel newInstance(EmpresaRepository empresaRepository,
      AuthRepository authRepository) {
    return new EmpresaViewModel(empresaRepository, authRepository);
  }
}
