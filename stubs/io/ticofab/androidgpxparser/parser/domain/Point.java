// Stand-in for android-gpx-parser's Point (not served): one GPX position with its optional time.
package io.ticofab.androidgpxparser.parser.domain;

import org.joda.time.DateTime;

public class Point {
    private final Double latitude;
    private final Double longitude;
    private final DateTime time;

    public Point(Double latitude, Double longitude, DateTime time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public DateTime getTime() {
        return time;
    }
}
