/*
 * Stand-in for a Google Analytics tracker (com.google.android.gms.analytics.Tracker). Each hit sent
 * is kept, merged with the tracker's own parameters (&tid, and &cd once a screen name is set), in
 * hits(), for tests to read.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private final Logger logger;

    Tracker(String trackingId, Logger logger) {
        params.put("&tid", trackingId);
        this.logger = logger;
    }

    public synchronized void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    /** The device has no advertising id to add to hits, so there is nothing to collect. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        hits.add(sent);
        logger.verbose("Hit: " + sent);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> hits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
