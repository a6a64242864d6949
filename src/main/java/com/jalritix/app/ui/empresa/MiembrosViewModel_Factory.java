/*
 * Builds a MiembrosViewModel for Dagger from a MiembrosRepository, a SessionManager and a
 * SavedStateHandle. The constructor stores the three providers as given. Each get call resolves
 * them in that order and hands them to newInstance, which calls the view model constructor. create
 * is the static route the graph uses to get a factory.
 */
package com.jalritix.app.ui.empresa;

import androidx.lifecycle.SavedStateHandle;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.MiembrosRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MiembrosViewModel_Factory implements Factory<MiembrosViewModel> {
  private final Provider<MiembrosRepository> miembrosRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public MiembrosViewModel_Factory(Provider<MiembrosRepository> miembrosRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.miembrosRepositoryProvider = miembrosRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MiembrosViewModel get() {
    // Every provider is queried anew on each call, so each new view model gets whatever instances
    // the providers' scopes supply, including the current SavedStateHandle.
    return newInstance(miembrosRepositoryProvider.get(), sessionManagerProvider.get(), savedStateHandleProvider.get());
  }

  public static MiembrosViewModel_Factory create(
      Provider<MiembrosRepository> miembrosRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MiembrosViewModel_Factory(miembrosRepositoryProvider, sessionManagerProvider, savedStateHandleProvider);
  }

  /**
   * Bypasses the providers entirely. The three arguments go unchanged to the constructor, so they
   * must follow the same order.
   */
  public static MiembrosViewModel newInstance(MiembrosRepository miembrosRepository,
      SessionManager sessionManager, SavedStateHandle savedStateHandle) {
    return new MiembrosViewModel(miembrosRepository, sessionManager, savedStateHandle);
  }
}
