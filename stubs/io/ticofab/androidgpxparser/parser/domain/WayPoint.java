// Stand-in for android-gpx-parser's WayPoint (not served): a point made through its Builder.
package io.ticofab.androidgpxparser.parser.domain;

import org.joda.time.DateTime;

public class WayPoint extends Point {

    private WayPoint(Builder builder) {
        super(builder.latitude, builder.longitude, builder.time);
    }

    public static class Builder {
        private Double latitude;
        private Double longitude;
        private DateTime time;

        public Builder setLatitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setTime(DateTime time) {
            this.time = time;
            return this;
        }

        public WayPoint build() {
            return new WayPoint(this);
        }
    }
}
