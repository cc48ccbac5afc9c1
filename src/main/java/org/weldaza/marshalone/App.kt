/*
 * Sets up process-wide services at application start. It registers a console logger and
 * initialises the server address with the context. It records the app's data directory, enables
 * Stetho, starts Koin with MainModule, and installs a Picasso instance with a sized disk and
 * memory cache as the global singleton.
 */
package org.weldaza.marshalone

import com.facebook.stetho.Stetho
import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import dagger.hilt.android.HiltAndroidApp

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.weldaza.utils.Constants
import org.weldaza.utils.ServerAddress

import ru.zalrotix.logger.adapter.ConsoleLoggerAdapter
import ru.zalrotix.logger.core.Logger

@HiltAndroidApp(android.app.Application::class)
class App : Hilt_App() {

    /**
     * Mutable process-wide values that any code can read or overwrite; they hold these initial
     * values until something assigns them.
     */
    companion object {
        var LANG = "ENG"
        var IMEI = ""
        var user = ""
        var timeShift: Long = 0
        var DATA_FOLDER: String = ""
    }

    override fun onCreate() {
        super.onCreate()

        Logger.addAdapter(ConsoleLoggerAdapter())
        ServerAddress.init(this)

        // DATA_FOLDER stays empty until onCreate runs, so code that reads it earlier sees an empty
        // string.
        DATA_FOLDER = applicationInfo.dataDir

        Stetho.initializeWithDefaults(this)

        startKoin {
            androidContext(this@App)
            modules(MainModule.get())
        }

        val builder: Picasso.Builder = Picasso.Builder(this)
        builder.downloader(OkHttp3Downloader(this, Constants.PICASSO_DISK_CACHE_SIZE))
            .memoryCache(LruCache(Constants.PICASSO_MEMORY_CACHE_SIZE))
        val picasso: Picasso = builder.build()
        picasso.setLoggingEnabled(true)
        // Picasso accepts a singleton only once and only before Picasso.get() has created its
        // default, so this must run before any image load.
        Picasso.setSingletonInstance(picasso)
    }
}
