/*
 * Stand-in for the Google Analytics Tracker (see GoogleAnalytics in this folder): it holds the
 * values of its XML configuration (ga_trackingId and the like) by name and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> settings = new HashMap<String, String>();

    Tracker(XmlResourceParser config) {
        try {
            String name = null;
            for (int event = config.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = config.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    name = config.getAttributeValue(null, "name");
                } else if (event == XmlResourceParser.TEXT && name != null) {
                    settings.put(name, config.getText().trim());
                    name = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable tracker configuration", e);
        } finally {
            config.close();
        }
    }

    public String get(String key) {
        return settings.get(key);
    }
}
