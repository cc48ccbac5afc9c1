/*
 * Logs a failure to fetch the current user's track at debug level, message only.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import android.util.Log

internal object CurrentUserTrackErrorLogger : (Exception) -> Unit {
    override operator fun invoke(it: Exception) {
        Log.d("LOG_TAG", "getCurrentUserTrack: error ${it.message}")
    }
}
