/*
 * Supplies HistorialViewModel instances. The constructor keeps providers for the
 * RetencionRepository, the SessionManager and the SavedStateHandle. get() resolves all three and
 * forwards them to newInstance, which invokes the view model's constructor with them in the same
 * order.
 */
package com.jalritix.app.ui.historial;

import androidx.lifecycle.SavedStateHandle;

import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.RetencionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistorialViewModel_Factory implements Factory<HistorialViewModel> {
  private final Provider<RetencionRepository> retencionRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public HistorialViewModel_Factory(Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.retencionRepositoryProvider = retencionRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public HistorialViewModel get() {
    // Each get() reads the providers anew and builds a separate view model; if any provider
    // throws, no view model is created and the exception reaches the caller.
    return newInstance(retencionRepositoryProvider.get(), sessionManagerProvider.get(), savedStateHandleProvider.get());
  }

  public static HistorialViewModel_Factory create(
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new HistorialViewModel_Factory(retencionRepositoryProvider, sessionManagerProvider, savedStateHandleProvider);
  }

  /**
   * Usable without providers, for example when the three dependencies are already resolved.
   */
  public static HistorialViewModel newInstance(RetencionRepository retencionRepository,
      SessionManager sessionManager, SavedStateHandle savedStateHandle) {
    return new HistorialViewModel(retencionRepository, sessionManager, savedStateHandle);
  }
}
