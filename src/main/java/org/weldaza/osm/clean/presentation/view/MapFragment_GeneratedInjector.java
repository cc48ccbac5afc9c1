/*
 * Declares the hook through which a MapFragment receives its injected dependencies.
 */
package org.weldaza.osm.clean.presentation.view;

public interface MapFragment_GeneratedInjector {
  void injectMapFragment(MapFragment mapFragment);
}
