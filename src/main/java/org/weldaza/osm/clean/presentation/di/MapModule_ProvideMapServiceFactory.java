/*
 * A Dagger Factory for MapService with no dependencies: create hands out one shared factory, and
 * every get() delegates to MapModule.INSTANCE.provideMapService(), rejecting a null result.
 */
package org.weldaza.osm.clean.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.weldaza.osm.clean.data.repository.MapService;

public final class MapModule_ProvideMapServiceFactory implements Factory<MapService> {
  @Override
  public MapService get() {
    return provideMapService();
  }

  public static MapModule_ProvideMapServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MapService provideMapService() {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(MapModule.INSTANCE.provideMapService());
  }

  /**
   * The holder class is initialized on first use of create, so the shared factory is built lazily
   * and exactly once.
   */
  private static final class InstanceHolder {
    private static final MapModule_ProvideMapServiceFactory INSTANCE = new MapModule_ProvideMapServiceFactory();
  }
}
