/*
 * Declares lookups of Android string and string-array resources, access to a Context, and saving a
 * track string under a file name.
 */
package org.weldaza.osm.clean.domain.repository

import android.content.Context

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

interface ResourceRepository {

    fun getString(@StringRes resId: Int): String

    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String

    fun getStringArray(@ArrayRes resId: Int): List<String>

    fun obtainContext(): Context

    fun saveGPSTrackToFile(xmlGPSTrack: String, fileName: String): String
}
