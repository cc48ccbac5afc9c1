package org.weldaza.osm.clean.presentation.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

import org.weldaza.osm.clean.data.repository.MapRepositoryImpl
import org.weldaza.osm.clean.domain.repository.MapRepository

@Module
@InstallIn(ActivityComponent::class)
abstract class MainModule {
    /**
     * Installed in ActivityComponent, so MapRepository can only be injected at activity scope or
     * below, not into singletons.
     */
    @Binds
    abstract fun bindMapRepository(mapRepositoryImpl: MapRepositoryImpl): MapRepository
}
