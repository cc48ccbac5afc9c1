/*
 * Registers MapViewModel with Hilt's ViewModel lookup in two halves. BindsModule puts the view
 * model into a map of ViewModels keyed by its fully qualified class name, and KeyModule adds that
 * same name to a set of keys. Both strings must stay identical, or the key set and the map will
 * disagree.
 */
package org.weldaza.osm.clean.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MapViewModel_HiltModules {
  private MapViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("org.weldaza.osm.clean.presentation.viewmodel.MapViewModel")
    public abstract ViewModel binds(MapViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "org.weldaza.osm.clean.presentation.viewmodel.MapViewModel";
    }
  }
}
