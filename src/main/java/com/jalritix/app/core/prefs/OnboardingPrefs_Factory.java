/*
 * Produces OnboardingPrefs for the dependency graph by taking a Context from its provider and
 * passing it to the constructor. Each get call builds a separate object unless the binding itself
 * is scoped.
 */
package com.jalritix.app.core.prefs;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingPrefs_Factory implements Factory<OnboardingPrefs> {
  private final Provider<Context> contextProvider;

  public OnboardingPrefs_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OnboardingPrefs get() {
    return newInstance(contextProvider.get());
  }

  public static OnboardingPrefs_Factory create(Provider<Context> contextProvider) {
    return new OnboardingPrefs_Factory(contextProvider);
  }

  public static OnboardingPrefs newInstance(Context context) {
    return new OnboardingPrefs(context);
  }
}
