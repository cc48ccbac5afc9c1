/*
 * A Dagger Factory producing a new MapRepositoryImpl per get(), built from the MapService its
 * provider supplies; create wraps the provider and newInstance accepts an already obtained
 * service.
 */
package org.weldaza.osm.clean.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapRepositoryImpl_Factory implements Factory<MapRepositoryImpl> {
  private final Provider<MapService> serviceProvider;

  public MapRepositoryImpl_Factory(Provider<MapService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MapRepositoryImpl get() {
    // No instance is kept, so each call asks the provider for a service and builds a new
    // repository.
    return newInstance(serviceProvider.get());
  }

  public static MapRepositoryImpl_Factory create(Provider<MapService> serviceProvider) {
    return new MapRepositoryImpl_Factory(serviceProvider);
  }

  public static MapRepositoryImpl newInstance(MapService service) {
    return new MapRepositoryImpl(service);
  }
}
