/*
 * Fills ViewModelSurvey's ManagerAPI and DatabaseManger fields from providers, together through
 * injectMembers or singly through the static inject methods. Each call invokes get on the
 * provider.
 */
package com.selnenia.irelandevent.viewmodel;

import com.selnenia.irelandevent.data.repository.local.DatabaseManger;
import com.selnenia.irelandevent.data.repository.remote.ManagerAPI;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ViewModelSurvey_MembersInjector implements MembersInjector<ViewModelSurvey> {
  private final Provider<ManagerAPI> mManagerAPIProvider;

  private final Provider<DatabaseManger> mDatabaseMangerProvider;

  public ViewModelSurvey_MembersInjector(
      Provider<ManagerAPI> mManagerAPIProvider, Provider<DatabaseManger> mDatabaseMangerProvider) {
    this.mManagerAPIProvider = mManagerAPIProvider;
    this.mDatabaseMangerProvider = mDatabaseMangerProvider;
  }

  public static MembersInjector<ViewModelSurvey> create(
      Provider<ManagerAPI> mManagerAPIProvider, Provider<DatabaseManger> mDatabaseMangerProvider) {
    return new ViewModelSurvey_MembersInjector(mManagerAPIProvider, mDatabaseMangerProvider);
  }

  @Override
  public void injectMembers(ViewModelSurvey instance) {
    // Rejects a null target before touching any provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // mManagerAPI is assigned before mDatabaseManger, so if the first provider throws, neither
    // field changes.
    instance.mManagerAPI = mManagerAPIProvider.get();
    instance.mDatabaseManger = mDatabaseMangerProvider.get();
  }

  /**
   * Unlike injectMembers, this static helper has no null check and sets just one field.
   */
  public static void injectMManagerAPI(
      ViewModelSurvey instance, Provider<ManagerAPI> mManagerAPIProvider) {
    instance.mManagerAPI = mManagerAPIProvider.get();
  }

  public static void injectMDatabaseManger(
      ViewModelSurvey instance, Provider<DatabaseManger> mDatabaseMangerProvider) {
    instance.mDatabaseManger = mDatabaseMangerProvider.get();
  }
}
