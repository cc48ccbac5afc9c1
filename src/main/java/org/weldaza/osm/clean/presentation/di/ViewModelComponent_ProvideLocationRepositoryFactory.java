/*
 * A Dagger Factory for LocationRepository: each get() obtains a Context from the provider and
 * hands it to ViewModelComponent.INSTANCE.provideLocationRepository. create wraps a provider; the
 * static method takes a Context directly.
 */
package org.weldaza.osm.clean.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.weldaza.osm.clean.domain.repository.LocationRepository;

public final class ViewModelComponent_ProvideLocationRepositoryFactory implements Factory<LocationRepository> {
  private final Provider<Context> appContextProvider;

  public ViewModelComponent_ProvideLocationRepositoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public LocationRepository get() {
    // The Context is looked up on every call and no result is cached by this factory.
    return provideLocationRepository(appContextProvider.get());
  }

  public static ViewModelComponent_ProvideLocationRepositoryFactory create(
      Provider<Context> appContextProvider) {
    return new ViewModelComponent_ProvideLocationRepositoryFactory(appContextProvider);
  }

  public static LocationRepository provideLocationRepository(Context appContext) {
    // checkNotNullFromProvides makes a null from the component method throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(ViewModelComponent.INSTANCE.provideLocationRepository(appContext));
  }
}
