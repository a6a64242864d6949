/*
 * Creates RecordatorioQuincenaWorker objects by combining the Context and WorkerParameters that
 * WorkManager supplies at run time with three injected dependencies: SessionManager,
 * NotificacionesPrefs and RetencionRepository. It does not implement Factory because the runtime
 * arguments cannot come from the dependency graph. Instead, the assisted factory implementation
 * calls get and passes them in.
 */
package com.jalritix.app.core.notificaciones;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalritix.app.core.prefs.NotificacionesPrefs;
import com.jalritix.app.core.session.SessionManager;
import com.jalritix.app.domain.repository.RetencionRepository;

import javax.inject.Provider;

public final class RecordatorioQuincenaWorker_Factory {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<NotificacionesPrefs> notificacionesPrefsProvider;

  private final Provider<RetencionRepository> retencionRepositoryProvider;

  public RecordatorioQuincenaWorker_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<NotificacionesPrefs> notificacionesPrefsProvider,
      Provider<RetencionRepository> retencionRepositoryProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.notificacionesPrefsProvider = notificacionesPrefsProvider;
    this.retencionRepositoryProvider = retencionRepositoryProvider;
  }

  public RecordatorioQuincenaWorker get(Context appContext, WorkerParameters params) {
    // Values are pulled fresh from all three providers on every call, so each new worker gets
    // whatever instances those bindings hand out at that moment.
    return newInstance(appContext, params, sessionManagerProvider.get(), notificacionesPrefsProvider.get(), retencionRepositoryProvider.get());
  }

  public static RecordatorioQuincenaWorker_Factory create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<NotificacionesPrefs> notificacionesPrefsProvider,
      Provider<RetencionRepository> retencionRepositoryProvider) {
    return new RecordatorioQuincenaWorker_Factory(sessionManagerProvider, notificacionesPrefsProvider, retencionRepositoryProvider);
  }

  /**
   * Arguments follow the worker constructor's order: the two runtime values first, then the
   * injected dependencies.
   */
  public static RecordatorioQuincenaWorker newInstance(Context appContext, WorkerParameters params,
      SessionManager sessionManager, NotificacionesPrefs notificacionesPrefs,
      RetencionRepository retencionRepository) {
    return new RecordatorioQuincenaWorker(appContext, params, sessionManager, notificacionesPrefs, retencionRepository);
  }
}
