/*
 * Builds one app-wide MapService: an OkHttp client with a one-minute read timeout feeds Retrofit,
 * which parses JSON with Gson and generates the service implementation.
 */
package org.weldaza.osm.clean.presentation.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient

import org.weldaza.osm.clean.data.repository.MapService
import org.weldaza.utils.ServerAddress

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object MapModule {
    @Singleton
    @Provides
    fun provideMapService(): MapService {
        // Only the read timeout is raised; connect and write timeouts keep OkHttp's defaults.
        val httpClient = OkHttpClient.Builder()
            .readTimeout(1, TimeUnit.MINUTES)
            .build()
        val retrofit =
            Retrofit.Builder()
                .client(httpClient)
                .baseUrl(ServerAddress.url("https://race-tracker.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit.create(MapService::class.java)
    }
}
