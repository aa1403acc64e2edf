/*
 * Sets ViewModelSecondarySplash's two injected fields from providers, either both at once through
 * injectMembers or one at a time through the static helpers. Each call asks its provider for a
 * fresh get, so whether instances are shared depends on how the provider is scoped.
 */
package com.selnenia.irelandevent.viewmodel;

import com.selnenia.irelandevent.data.repository.local.DatabaseManger;
import com.selnenia.irelandevent.data.repository.remote.ManagerAPI;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ViewModelSecondarySplash_MembersInjector
    implements MembersInjector<ViewModelSecondarySplash> {
  private final Provider<ManagerAPI> mManagerAPIProvider;

  private final Provider<DatabaseManger> mDatabaseMangerProvider;

  public ViewModelSecondarySplash_MembersInjector(
      Provider<ManagerAPI> mManagerAPIProvider, Provider<DatabaseManger> mDatabaseMangerProvider) {
    this.mManagerAPIProvider = mManagerAPIProvider;
    this.mDatabaseMangerProvider = mDatabaseMangerProvider;
  }

  public static MembersInjector<ViewModelSecondarySplash> create(
      Provider<ManagerAPI> mManagerAPIProvider, Provider<DatabaseManger> mDatabaseMangerProvider) {
    return new ViewModelSecondarySplash_MembersInjector(
        mManagerAPIProvider, mDatabaseMangerProvider);
  }

  @Override
  public void injectMembers(ViewModelSecondarySplash instance) {
    // A null target fails with a clear message before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mManagerAPI = mManagerAPIProvider.get();
    instance.mDatabaseManger = mDatabaseMangerProvider.get();
  }

  /**
   * Sets only mManagerAPI and has no null check on the instance, so a null instance fails with
   * NullPointerException at the field write.
   */
  public static void injectMManagerAPI(
      ViewModelSecondarySplash instance, Provider<ManagerAPI> mManagerAPIProvider) {
    instance.mManagerAPI = mManagerAPIProvider.get();
  }

  public static void injectMDatabaseManger(
      ViewModelSecondarySplash instance, Provider<DatabaseManger> mDatabaseMangerProvider) {
    instance.mDatabaseManger = mDatabaseMangerProvider.get();
  }
}
