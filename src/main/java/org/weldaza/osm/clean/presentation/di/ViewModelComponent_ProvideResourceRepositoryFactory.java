/*
 * A Dagger Factory for ResourceRepository: each get() pulls a Context from the provider and passes
 * it to ViewModelComponent.INSTANCE.provideResourceRepository. create wraps a provider; the static
 * method accepts a Context directly.
 */
package org.weldaza.osm.clean.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.weldaza.osm.clean.domain.repository.ResourceRepository;

public final class ViewModelComponent_ProvideResourceRepositoryFactory implements Factory<ResourceRepository> {
  private final Provider<Context> appContextProvider;

  public ViewModelComponent_ProvideResourceRepositoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ResourceRepository get() {
    // No result is cached by the factory; each call resolves the Context and the repository anew.
    return provideResourceRepository(appContextProvider.get());
  }

  public static ViewModelComponent_ProvideResourceRepositoryFactory create(
      Provider<Context> appContextProvider) {
    return new ViewModelComponent_ProvideResourceRepositoryFactory(appContextProvider);
  }

  public static ResourceRepository provideResourceRepository(Context appContext) {
    // checkNotNullFromProvides throws NullPointerException when the component method returns null.
    return Preconditions.checkNotNullFromProvides(ViewModelComponent.INSTANCE.provideResourceRepository(appContext));
  }
}
