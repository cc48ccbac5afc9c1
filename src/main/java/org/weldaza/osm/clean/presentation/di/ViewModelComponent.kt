/*
 * Hilt module supplying location, resource, network and database repositories to ViewModel-scoped
 * code, each constructed directly from the application Context.
 */
package org.weldaza.osm.clean.presentation.di

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext

import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.repository.DatabaseRepositoryImpl
import org.weldaza.marshalone.repository.NetworkRepositoryImpl
import org.weldaza.osm.clean.data.repository.LocationRepositoryImpl
import org.weldaza.osm.clean.data.repository.ResourceRepositoryImpl
import org.weldaza.osm.clean.domain.repository.LocationRepository
import org.weldaza.osm.clean.domain.repository.ResourceRepository

// Hilt's component is fully qualified because this module shares its simple name
@Module
@InstallIn(dagger.hilt.android.components.ViewModelComponent::class)
object ViewModelComponent {
    /**
     * None of these providers is scoped, so every injection point gets a fresh instance, even
     * within one ViewModel.
     */
    @Provides
    fun provideLocationRepository(
        @ApplicationContext appContext: Context
    ): LocationRepository {
        // Passing the application Context means a ViewModel holding these repositories keeps no
        // Activity alive.
        return LocationRepositoryImpl(appContext)
    }

    @Provides
    fun provideResourceRepository(
        @ApplicationContext appContext: Context
    ): ResourceRepository {
        return ResourceRepositoryImpl(appContext)
    }

    @Provides
    fun provideNetworkRepository(
        @ApplicationContext appContext: Context
    ): NetworkRepositoryContract {
        return NetworkRepositoryImpl(appContext)
    }

    @Provides
    fun provideDatabaseRepository(
        @ApplicationContext appContext: Context
    ): DatabaseRepositoryContract {
        return DatabaseRepositoryImpl(appContext)
    }
}
