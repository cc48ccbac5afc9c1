/*
 * Exposes KeyModule's class-name string as a Dagger Factory. create() always returns the one
 * instance held in InstanceHolder. get() and provide() both route through KeyModule.provide, and
 * checkNotNullFromProvides rejects a null result.
 */
package org.weldaza.osm.clean.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MapViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MapViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MapViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The JVM initializes this holder only once, on its first access from create(), so the instance
   * is built lazily.
   */
  private static final class InstanceHolder {
    private static final MapViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MapViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
