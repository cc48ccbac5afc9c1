/*
 * A Dagger Factory for DatabaseRepositoryContract: each get() takes a Context from the provider
 * and passes it to ViewModelComponent.INSTANCE.provideDatabaseRepository. The static
 * provideDatabaseRepository allows the same call with a Context already in hand.
 */
package org.weldaza.osm.clean.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.weldaza.marshalone.contracts.DatabaseRepositoryContract;

public final class ViewModelComponent_ProvideDatabaseRepositoryFactory implements Factory<DatabaseRepositoryContract> {
  private final Provider<Context> appContextProvider;

  public ViewModelComponent_ProvideDatabaseRepositoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DatabaseRepositoryContract get() {
    // The Context is fetched per call, so whether one repository is shared depends on what the
    // component method returns.
    return provideDatabaseRepository(appContextProvider.get());
  }

  public static ViewModelComponent_ProvideDatabaseRepositoryFactory create(
      Provider<Context> appContextProvider) {
    return new ViewModelComponent_ProvideDatabaseRepositoryFactory(appContextProvider);
  }

  public static DatabaseRepositoryContract provideDatabaseRepository(Context appContext) {
    // A null from the component method is turned into a NullPointerException by
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(ViewModelComponent.INSTANCE.provideDatabaseRepository(appContext));
  }
}
