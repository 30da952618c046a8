/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics). Trackers keep
 * the hits they are sent (see Tracker); nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // A different application context makes a new instance here; Google Analytics keeps one
        // instance per process.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** Hits are kept by their trackers and never queued for a server: nothing waits here. */
    public void dispatchLocalHits() {
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, logger);
    }

    /** A tracker configured by an XML resource: its ga_trackingId string. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser xml = context.getResources().getXml(configResId)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(xml.getName())
                        && "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
                    trackingId = xml.nextText();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tracker configuration " + configResId, e);
        }
        return new Tracker(trackingId, logger);
    }
}
