// Stand-in for android-gpx-parser's Track (not served): the segments of one <trk>.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Track {
    private final List<TrackSegment> trackSegments;

    public Track(List<TrackSegment> trackSegments) {
        this.trackSegments = trackSegments;
    }

    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }
}
