/*
 * Dagger Factory for ViewModelSurvey. Each get builds a new instance from the provided
 * Application, then applies member injection.
 */
package com.selnenia.irelandevent.viewmodel;

import android.app.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ViewModelSurvey_Factory implements Factory<ViewModelSurvey> {
  private final MembersInjector<ViewModelSurvey> viewModelSurveyMembersInjector;

  private final Provider<Application> applicationProvider;

  public ViewModelSurvey_Factory(
      MembersInjector<ViewModelSurvey> viewModelSurveyMembersInjector,
      Provider<Application> applicationProvider) {
    this.viewModelSurveyMembersInjector = viewModelSurveyMembersInjector;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ViewModelSurvey get() {
    // The constructor has already filled both fields from the application component. The injector
    // then sets them again from its own providers, overwriting those values.
    return MembersInjectors.injectMembers(
        viewModelSurveyMembersInjector, new ViewModelSurvey(applicationProvider.get()));
  }

  /**
   * Just stores the arguments; no provider is called until get.
   */
  public static Factory<ViewModelSurvey> create(
      MembersInjector<ViewModelSurvey> viewModelSurveyMembersInjector,
      Provider<Application> applicationProvider) {
    return new ViewModelSurvey_Factory(viewModelSurveyMembersInjector, applicationProvider);
  }
}
