/*
 * Creates OtpVerificationViewModel instances from an AuthRepository, a TerminosRepository and a
 * SavedStateHandle. create stores the three providers, and get resolves them in constructor order
 * and forwards them to newInstance. The SavedStateHandle is the one dependency tied to a single
 * view model rather than shared, because in Hilt it is bound in ViewModelComponent.
 */
package com.jalritix.app.ui.auth;

import androidx.lifecycle.SavedStateHandle;

import com.jalritix.app.domain.repository.AuthRepository;
import com.jalritix.app.domain.repository.TerminosRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OtpVerificationViewModel_Factory implements Factory<OtpVerificationViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TerminosRepository> terminosRepositoryProvider;

  /**
   * The SavedStateHandle provider gives the view model access to the state saved for its own
   * screen.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public OtpVerificationViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<TerminosRepository> terminosRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.terminosRepositoryProvider = terminosRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public OtpVerificationViewModel get() {
    // All three providers are resolved at call time, in the same order as the
    // OtpVerificationViewModel constructor parameters.
    return newInstance(authRepositoryProvider.get(), terminosRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static OtpVerificationViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<TerminosRepository> terminosRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new OtpVerificationViewModel_Factory(authRepositoryProvider, terminosRepositoryProvider, savedStateHandleProvider);
  }

  public static OtpVerificationViewModel newInstance(AuthRepository authRepository,
      TerminosRepository terminosRepository, SavedStateHandle savedStateHandle) {
    // newInstance calls the constructor directly, so callers that already have the three
    // dependencies can bypass the providers.
    return new OtpVerificationViewModel(authRepository, terminosRepository, savedStateHandle);
  }
}
