/*
 * A Dagger Factory that builds a new LocationRepositoryImpl on every get(), taking a Context from
 * the injected provider at that moment; create wraps a provider, while newInstance takes the
 * Context directly.
 */
package org.weldaza.osm.clean.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationRepositoryImpl_Factory implements Factory<LocationRepositoryImpl> {
  private final Provider<Context> contextProvider;

  public LocationRepositoryImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationRepositoryImpl get() {
    // The provider is queried on each call and nothing is cached here, so every get() yields a
    // separate repository.
    return newInstance(contextProvider.get());
  }

  public static LocationRepositoryImpl_Factory create(Provider<Context> contextProvider) {
    return new LocationRepositoryImpl_Factory(contextProvider);
  }

  public static LocationRepositoryImpl newInstance(Context context) {
    return new LocationRepositoryImpl(context);
  }
}
