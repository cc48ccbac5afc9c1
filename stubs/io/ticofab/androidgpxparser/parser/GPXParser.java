// Stand-in for android-gpx-parser's GPXParser (not served): reads tracks and routes of a GPX stream with XmlPullParser.
package io.ticofab.androidgpxparser.parser;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Point;
import io.ticofab.androidgpxparser.parser.domain.Route;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GPXParser {

    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readGpx(parser);
        } finally {
            in.close();
        }
    }

    private Gpx readGpx(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Track> tracks = new ArrayList<>();
        List<Route> routes = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, null, "gpx");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            switch (parser.getName()) {
                case "trk":
                    tracks.add(readTrack(parser));
                    break;
                case "rte":
                    routes.add(new Route(readPoints(parser, "rte", "rtept")));
                    break;
                default:
                    // Waypoints, metadata and any other top-level element are skipped, although
                    // the library's parser reads waypoints and metadata into the Gpx.
                    skip(parser);
            }
        }
        return new Gpx(tracks, routes);
    }

    private Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackSegment> segments = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, null, "trk");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("trkseg")) {
                segments.add(new TrackSegment(readPoints(parser, "trkseg", "trkpt")));
            } else {
                // A track's name, description and other children are skipped, so a Track holds
                // only its segments.
                skip(parser);
            }
        }
        return new Track(segments);
    }

    /** Reads every pointTag child of the current containerTag element. */
    private List<Point> readPoints(XmlPullParser parser, String containerTag, String pointTag)
            throws XmlPullParserException, IOException {
        List<Point> points = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, null, containerTag);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals(pointTag)) {
                points.add(readPoint(parser, pointTag));
            } else {
                skip(parser);
            }
        }
        return points;
    }

    private Point readPoint(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        Double lat = Double.valueOf(parser.getAttributeValue(null, "lat"));
        Double lon = Double.valueOf(parser.getAttributeValue(null, "lon"));
        DateTime time = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("time")) {
                time = ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(readText(parser).trim());
            } else {
                // Of a point's children, only time is kept; elevation, name and the rest are
                // skipped, although the library's parser reads them into its points.
                skip(parser);
            }
        }
        return new Point(lat, lon, time);
    }

    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }
}
