/*
 * Supplies MapViewModel instances to Dagger. The factory holds five Providers, and every get()
 * pulls one value from each provider in constructor-parameter order and hands them to newInstance,
 * which calls the MapViewModel constructor. The static create method wraps already-built providers
 * into a factory. newInstance can be called directly when the dependencies are already resolved.
 * Nothing is cached here, so whether two view models share a repository depends only on what each
 * provider returns.
 */
package org.weldaza.osm.clean.presentation.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.weldaza.marshalone.contracts.DatabaseRepositoryContract;
import org.weldaza.marshalone.contracts.NetworkRepositoryContract;
import org.weldaza.osm.clean.domain.interactors.GetUsers;
import org.weldaza.osm.clean.domain.repository.LocationRepository;
import org.weldaza.osm.clean.domain.repository.ResourceRepository;

public final class MapViewModel_Factory implements Factory<MapViewModel> {
  private final Provider<GetUsers> getUsersProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<ResourceRepository> resourceRepositoryProvider;

  private final Provider<NetworkRepositoryContract> networkRepositoryProvider;

  private final Provider<DatabaseRepositoryContract> databaseRepositoryProvider;

  /**
   * Providers are stored without null checks, so a null provider only fails later, when get()
   * dereferences it.
   */
  public MapViewModel_Factory(Provider<GetUsers> getUsersProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<NetworkRepositoryContract> networkRepositoryProvider,
      Provider<DatabaseRepositoryContract> databaseRepositoryProvider) {
    this.getUsersProvider = getUsersProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public MapViewModel get() {
    // Each call builds a new MapViewModel and asks every provider again, in the order getUsers,
    // location, resource, network, database.
    return newInstance(getUsersProvider.get(), locationRepositoryProvider.get(), resourceRepositoryProvider.get(), networkRepositoryProvider.get(), databaseRepositoryProvider.get());
  }

  public static MapViewModel_Factory create(Provider<GetUsers> getUsersProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<NetworkRepositoryContract> networkRepositoryProvider,
      Provider<DatabaseRepositoryContract> databaseRepositoryProvider) {
    return new MapViewModel_Factory(getUsersProvider, locationRepositoryProvider, resourceRepositoryProvider, networkRepositoryProvider, databaseRepositoryProvider);
  }

  /**
   * The argument order must match MapViewModel's constructor exactly, because the values are
   * passed straight through positionally.
   */
  public static MapViewModel newInstance(GetUsers getUsers, LocationRepository locationRepository,
      ResourceRepository resourceRepository, NetworkRepositoryContract networkRepository,
      DatabaseRepositoryContract databaseRepository) {
    return new MapViewModel(getUsers, locationRepository, resourceRepository, networkRepository, databaseRepository);
  }
}
