/*
 * A Dagger Factory for NetworkRepositoryContract: each get() takes a Context from the provider and
 * calls ViewModelComponent.INSTANCE.provideNetworkRepository with it. The static
 * provideNetworkRepository lets callers skip the provider when they already hold a Context.
 */
package org.weldaza.osm.clean.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.weldaza.marshalone.contracts.NetworkRepositoryContract;

public final class ViewModelComponent_ProvideNetworkRepositoryFactory implements Factory<NetworkRepositoryContract> {
  private final Provider<Context> appContextProvider;

  public ViewModelComponent_ProvideNetworkRepositoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public NetworkRepositoryContract get() {
    // Nothing is stored here, so each call asks the provider for a Context again.
    return provideNetworkRepository(appContextProvider.get());
  }

  public static ViewModelComponent_ProvideNetworkRepositoryFactory create(
      Provider<Context> appContextProvider) {
    return new ViewModelComponent_ProvideNetworkRepositoryFactory(appContextProvider);
  }

  public static NetworkRepositoryContract provideNetworkRepository(Context appContext) {
    // A null return from the component method raises NullPointerException through
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(ViewModelComponent.INSTANCE.provideNetworkRepository(appContext));
  }
}
