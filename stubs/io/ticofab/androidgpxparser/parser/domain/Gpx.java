// Stand-in for android-gpx-parser's Gpx (not served): the tracks and routes of one GPX document.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Gpx {
    private final List<Track> tracks;
    private final List<Route> routes;

    public Gpx(List<Track> tracks, List<Route> routes) {
        this.tracks = tracks;
        this.routes = routes;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
