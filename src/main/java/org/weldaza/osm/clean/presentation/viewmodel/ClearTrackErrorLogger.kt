/*
 * Logs a failed track clear at debug level, recording only the exception message.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import android.util.Log

internal object ClearTrackErrorLogger : (Exception) -> Unit {
    override operator fun invoke(it: Exception) {
        Log.d("LOG_TAG", "clearTrack: error = ${it.message}")
    }
}
