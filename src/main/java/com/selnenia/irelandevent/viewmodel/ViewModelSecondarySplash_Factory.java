/*
 * Dagger Factory that constructs ViewModelSecondarySplash with the provided Application and then
 * runs member injection on it.
 */
package com.selnenia.irelandevent.viewmodel;

import android.app.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ViewModelSecondarySplash_Factory implements Factory<ViewModelSecondarySplash> {
  private final MembersInjector<ViewModelSecondarySplash>
      viewModelSecondarySplashMembersInjector;

  private final Provider<Application> applicationProvider;

  public ViewModelSecondarySplash_Factory(
      MembersInjector<ViewModelSecondarySplash> viewModelSecondarySplashMembersInjector,
      Provider<Application> applicationProvider) {
    this.viewModelSecondarySplashMembersInjector = viewModelSecondarySplashMembersInjector;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ViewModelSecondarySplash get() {
    // The constructor already injects both fields from the application component. This
    // member-injection pass then sets them again from the injector's providers, so these later
    // values are the ones kept.
    return MembersInjectors.injectMembers(
        viewModelSecondarySplashMembersInjector,
        new ViewModelSecondarySplash(applicationProvider.get()));
  }

  /**
   * Only wraps the two arguments; nothing is resolved until get is called.
   */
  public static Factory<ViewModelSecondarySplash> create(
      MembersInjector<ViewModelSecondarySplash> viewModelSecondarySplashMembersInjector,
      Provider<Application> applicationProvider) {
    return new ViewModelSecondarySplash_Factory(
        viewModelSecondarySplashMembersInjector, applicationProvider);
  }
}
