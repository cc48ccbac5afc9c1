// Stand-in for android-gpx-parser's Route (not served): the points of one <rte>.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Route {
    private final List<Point> routePoints;

    public Route(List<Point> routePoints) {
        this.routePoints = routePoints;
    }

    public List<Point> getRoutePoints() {
        return routePoints;
    }
}
