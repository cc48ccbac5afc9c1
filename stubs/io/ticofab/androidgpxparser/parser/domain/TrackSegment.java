// Stand-in for android-gpx-parser's TrackSegment (not served): the points of one <trkseg>.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class TrackSegment {
    private final List<Point> trackPoints;

    public TrackSegment(List<Point> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public List<Point> getTrackPoints() {
        return trackPoints;
    }
}
