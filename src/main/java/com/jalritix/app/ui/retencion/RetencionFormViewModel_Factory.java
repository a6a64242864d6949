/*
 * Builds RetencionFormViewModel objects for dependency injection from five providers, one per
 * constructor argument. get() asks each provider for a value at call time and passes the results
 * to newInstance in constructor order. newInstance is the single place that calls the constructor.
 * create() only wraps the providers into a factory, and each get() call constructs a new view
 * model.
 */
package com.jalritix.app.ui.retencion;

import androidx.lifecycle.SavedStateHandle;

import com.jalritix.app.core.prefs.OnboardingPrefs;
import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.EmpresaRepository;
import com.jalritix.app.domain.repository.RetencionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RetencionFormViewModel_Factory implements Factory<RetencionFormViewModel> {
  private final Provider<RetencionRepository> retencionRepositoryProvider;

  private final Provider<EmpresaRepository> empresaRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<OnboardingPrefs> onboardingPrefsProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public RetencionFormViewModel_Factory(
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<OnboardingPrefs> onboardingPrefsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.retencionRepositoryProvider = retencionRepositoryProvider;
    this.empresaRepositoryProvider = empresaRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.onboardingPrefsProvider = onboardingPrefsProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public RetencionFormViewModel get() {
    // Providers are read on every call, not when the factory is built, so each view model receives
    // whatever each provider yields at that moment; the argument order must match newInstance's
    // parameters.
    return newInstance(retencionRepositoryProvider.get(), empresaRepositoryProvider.get(), sessionManagerProvider.get(), onboardingPrefsProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Same as calling the constructor; nothing is checked here, so a null provider only fails when
   * get() dereferences it.
   */
  public static RetencionFormViewModel_Factory create(
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<OnboardingPrefs> onboardingPrefsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new RetencionFormViewModel_Factory(retencionRepositoryProvider, empresaRepositoryProvider, sessionManagerProvider, onboardingPrefsProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model from already resolved dependencies without touching any provider; a
   * change to the view model's constructor must be mirrored here and in get().
   */
  public static RetencionFormViewModel newInstance(RetencionRepository retencionRepository,
      EmpresaRepository empresaRepository, SessionManager sessionManager,
      OnboardingPrefs onboardingPrefs, SavedStateHandle savedStateHandle) {
    return new RetencionFormViewModel(retencionRepository, empresaRepository, sessionManager, onboardingPrefs, savedStateHandle);
  }
}
