/*
 * Tells Hilt to supply MapRepositoryImpl wherever ViewModel-scoped code injects MapRepository.
 */
package org.weldaza.osm.clean.presentation.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

import org.weldaza.osm.clean.data.repository.MapRepositoryImpl
import org.weldaza.osm.clean.domain.repository.MapRepository

@Module
@InstallIn(ViewModelComponent::class)
abstract class MainModule {
    /**
     * Installed in ViewModelComponent, where GetUsers hands MapRepository to MapViewModel.
     */
    @Binds
    abstract fun bindMapRepository(mapRepositoryImpl: MapRepositoryImpl): MapRepository
}
