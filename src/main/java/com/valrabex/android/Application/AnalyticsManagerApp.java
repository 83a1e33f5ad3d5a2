package com.valrabex.android.Application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valrabex.android.Managers.ParseManager;
import com.valrabex.android.R;

import java.util.HashMap;

/**
 * Application subclass that creates the analytics tracker lazily, once per process.
 */
public class AnalyticsManagerApp extends Application {
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 *
	 * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
	 * storing them all in Application object helps ensure that they are created only once per
	 * application instance.
	 */
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}

	/**
	 * Keyed by tracker name. Only APP_TRACKER is ever stored here.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	private Tracker tracker;

	/**
	 * Parse starts here rather than in the launcher: a push can start the process without it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ParseManager.getInstance().initialize(this);
	}

	/**
	 * Always uses APP_TRACKER. The tracker is built from R.xml.tracker on the first call, and that
	 * same instance is returned afterwards. synchronized so that two first calls cannot both
	 * create a tracker.
	 */
	public synchronized Tracker getTracker() {
		TrackerName trackerId = TrackerName.APP_TRACKER;
	      if (!mTrackers.containsKey(trackerId)) {

	          GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	          tracker = analytics.newTracker(R.xml.tracker);
	          mTrackers.put(trackerId, tracker);

	        }
		return tracker;
	}
}
