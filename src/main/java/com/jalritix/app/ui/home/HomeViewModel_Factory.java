/*
 * Constructs HomeViewModel from eight dependencies: four repositories, the SessionManager,
 * OnboardingPrefs and NotificacionesPrefs, and a RecordatorioQuincenaScheduler. The constructor
 * stores one provider per dependency, and get() resolves them all and passes the results to
 * newInstance. newInstance then calls the view model's constructor. create() is a static shortcut
 * that builds the factory from the same eight providers.
 */
package com.jalritix.app.ui.home;

import com.jalritix.app.core.notificaciones.RecordatorioQuincenaScheduler;
import com.jalritix.app.core.prefs.NotificacionesPrefs;
import com.jalritix.app.core.prefs.OnboardingPrefs;
import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.AuthRepository;
import com.jalritix.app.domain.repository.CreditosRepository;
import com.jalritix.app.domain.repository.EmpresaRepository;
import com.jalritix.app.domain.repository.RetencionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * There is one provider per constructor parameter, and the field order matches the argument
   * order used in get().
   */
  private final Provider<EmpresaRepository> empresaRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<RetencionRepository> retencionRepositoryProvider;

  private final Provider<CreditosRepository> creditosRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<OnboardingPrefs> onboardingPrefsProvider;

  private final Provider<NotificacionesPrefs> notificacionesPrefsProvider;

  private final Provider<RecordatorioQuincenaScheduler> recordatorioSchedulerProvider;

  public HomeViewModel_Factory(Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<CreditosRepository> creditosRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<OnboardingPrefs> onboardingPrefsProvider,
      Provider<NotificacionesPrefs> notificacionesPrefsProvider,
      Provider<RecordatorioQuincenaScheduler> recordatorioSchedulerProvider) {
    this.empresaRepositoryProvider = empresaRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.retencionRepositoryProvider = retencionRepositoryProvider;
    this.creditosRepositoryProvider = creditosRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.onboardingPrefsProvider = onboardingPrefsProvider;
    this.notificacionesPrefsProvider = notificacionesPrefsProvider;
    this.recordatorioSchedulerProvider = recordatorioSchedulerProvider;
  }

  @Override
  public HomeViewModel get() {
    // All eight providers are read on every call, left to right, so each get() returns a new
    // HomeViewModel. An exception from any provider stops construction before the later providers
    // are read.
    return newInstance(empresaRepositoryProvider.get(), authRepositoryProvider.get(), retencionRepositoryProvider.get(), creditosRepositoryProvider.get(), sessionManagerProvider.get(), onboardingPrefsProvider.get(), notificacionesPrefsProvider.get(), recordatorioSchedulerProvider.get());
  }

  /**
   * Each of the eight parameters has a distinct type, so swapping two providers fails to compile
   * rather than wiring the wrong dependency.
   */
  public static HomeViewModel_Factory create(
      Provider<EmpresaRepository> empresaRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<RetencionRepository> retencionRepositoryProvider,
      Provider<CreditosRepository> creditosRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<OnboardingPrefs> onboardingPrefsProvider,
      Provider<NotificacionesPrefs> notificacionesPrefsProvider,
      Provider<RecordatorioQuincenaScheduler> recordatorioSchedulerProvider) {
    return new HomeViewModel_Factory(empresaRepositoryProvider, authRepositoryProvider, retencionRepositoryProvider, creditosRepositoryProvider, sessionManagerProvider, onboardingPrefsProvider, notificacionesPrefsProvider, recordatorioSchedulerProvider);
  }

  /**
   * Bypasses the providers entirely, so callers that already hold resolved dependencies can build
   * a HomeViewModel here. The arguments go to the constructor unchanged and in the same order.
   */
  public static HomeViewModel newInstance(EmpresaRepository empresaRepository,
      AuthRepository authRepository, RetencionRepository retencionRepository,
      CreditosRepository creditosRepository, SessionManager sessionManager,
      OnboardingPrefs onboardingPrefs, NotificacionesPrefs notificacionesPrefs,
      RecordatorioQuincenaScheduler recordatorioScheduler) {
    return new HomeViewModel(empresaRepository, authRepository, retencionRepository, creditosRepository, sessionManager, onboardingPrefs, notificacionesPrefs, recordatorioScheduler);
  }
}
