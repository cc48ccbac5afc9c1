/*
 * A Dagger Factory that creates a GetUsers interactor on each get() from the MapRepository its
 * provider returns; create wraps a provider, newInstance takes the repository directly.
 */
package org.weldaza.osm.clean.domain.interactors;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.weldaza.osm.clean.domain.repository.MapRepository;

public final class GetUsers_Factory implements Factory<GetUsers> {
  private final Provider<MapRepository> mapRepositoryProvider;

  public GetUsers_Factory(Provider<MapRepository> mapRepositoryProvider) {
    this.mapRepositoryProvider = mapRepositoryProvider;
  }

  @Override
  public GetUsers get() {
    // The repository is fetched from the provider on every call, so each interactor gets whatever
    // that provider yields at that time.
    return newInstance(mapRepositoryProvider.get());
  }

  public static GetUsers_Factory create(Provider<MapRepository> mapRepositoryProvider) {
    return new GetUsers_Factory(mapRepositoryProvider);
  }

  public static GetUsers newInstance(MapRepository mapRepository) {
    return new GetUsers(mapRepository);
  }
}
