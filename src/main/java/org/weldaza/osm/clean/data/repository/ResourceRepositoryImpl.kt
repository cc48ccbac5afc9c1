/*
 * Gives domain code access to Android resources and storage through the held Context. It returns
 * plain, formatted and locale-aware strings, exposes the raw context, and writes GPS tracks as
 * .gpx files into the app's external Downloads folder.
 */
package org.weldaza.osm.clean.data.repository

import android.content.Context
import android.content.res.Configuration
import android.os.Environment
import android.util.Log

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

import java.io.File
import java.util.Locale

import org.weldaza.osm.clean.domain.repository.ResourceRepository

class ResourceRepositoryImpl(val context: Context): ResourceRepository {

    override fun getString(@StringRes resId: Int): String {
        val resources = context.resources
        return resources.getString(resId)
    }

    override fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String {
        val resources = context.resources
        return resources.getString(resId, *formatArgs)
    }

    override fun getStringArray(@ArrayRes resId: Int): List<String> {
        // Works on a copy forced to Locale.getDefault(), so arrays follow the current default
        // locale without changing the context's own configuration.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.getDefault())
        val localizedContext = context.createConfigurationContext(configuration)
        val localizedResources = localizedContext.resources
        return localizedResources.getStringArray(resId).asList()
    }

    override fun obtainContext(): Context {
        return context
    }

    override fun saveGPSTrackToFile(xmlGPSTrack: String, fileName: String): String {
        // getExternalFilesDir returns null when external storage is unavailable, and the fallback
        // then yields an empty path.
        val folderPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath ?: ""
       val outputDir = File(folderPath)
        // The result is ignored, and mkdir creates only the last directory level.
        outputDir.mkdir()
        Log.d("LOG_TAG", "saveGPSTrackToFile: dir = ${outputDir.absolutePath}")
        val outputFile = File("${outputDir.absolutePath}/$fileName.gpx")
        outputFile.writeText(xmlGPSTrack)
        // Returns the same path that was written, for example fileName "race1" gives the Downloads
        // folder path plus "/race1.gpx".
        return "${outputDir.absolutePath}/$fileName.gpx"
    }

}
