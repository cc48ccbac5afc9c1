/*
 * Defines ten playback steps. speed is the delay per step in milliseconds, 1000 divided by the
 * multiplier and rounded: x3 gives 333, x15 gives 67 and x30 gives 33. increment and decrement
 * move one step along the declared order and stop at x30 and x1 instead of wrapping around.
 */
package org.weldaza.osm.clean.presentation.model

enum class PlaybackSpeed(val speed: Long, val speedName: String) {
    x1(1000L, "x1"),
    x2(500L, "x2"),
    x3(333L, "x3"),
    x4(250L, "x4"),
    x5(200L, "x5"),
    x10(100L, "x10"),
    x15(67L, "x15"),
    x20(50L, "x20"),
    x25(40L, "x25"),
    x30(33L, "x30");

    fun increment(): PlaybackSpeed {
        // The enum name is compared with speedName strings, which works because each constant's
        // speedName equals its own name. A mismatch would fall through to x1.
        return when(name) {
            PlaybackSpeed.x1.speedName -> PlaybackSpeed.x2
            PlaybackSpeed.x2.speedName -> PlaybackSpeed.x3
            PlaybackSpeed.x3.speedName -> PlaybackSpeed.x4
            PlaybackSpeed.x4.speedName -> PlaybackSpeed.x5
            PlaybackSpeed.x5.speedName -> PlaybackSpeed.x10
            PlaybackSpeed.x10.speedName -> PlaybackSpeed.x15
            PlaybackSpeed.x15.speedName -> PlaybackSpeed.x20
            PlaybackSpeed.x20.speedName -> PlaybackSpeed.x25
            PlaybackSpeed.x25.speedName -> PlaybackSpeed.x30
            PlaybackSpeed.x30.speedName -> PlaybackSpeed.x30
            else -> PlaybackSpeed.x1
        }
    }

    fun decrement(): PlaybackSpeed {
        return when(name) {
            // x1 returns itself, so repeated decrements stay at the slowest speed.
            PlaybackSpeed.x1.speedName -> PlaybackSpeed.x1
            PlaybackSpeed.x2.speedName -> PlaybackSpeed.x1
            PlaybackSpeed.x3.speedName -> PlaybackSpeed.x2
            PlaybackSpeed.x4.speedName -> PlaybackSpeed.x3
            PlaybackSpeed.x5.speedName -> PlaybackSpeed.x4
            PlaybackSpeed.x10.speedName -> PlaybackSpeed.x5
            PlaybackSpeed.x15.speedName -> PlaybackSpeed.x10
            PlaybackSpeed.x20.speedName -> PlaybackSpeed.x15
            PlaybackSpeed.x25.speedName -> PlaybackSpeed.x20
            PlaybackSpeed.x30.speedName -> PlaybackSpeed.x25
            else -> PlaybackSpeed.x1
        }
    }
}
