/*
 * Checks that the application object creates a Google Analytics Tracker and hands back that same
 * instance when getTracker is called again.
 */
package com.valrabex.android;

import com.google.android.gms.analytics.Tracker;
import com.valrabex.android.Application.AnalyticsManagerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends TestSupport {

    @Test
    public void theApplicationBuildsOneTracker() {
        AnalyticsManagerApp app = (AnalyticsManagerApp) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker();
        assertNotNull(tracker);
        // assertSame compares identity, so a getTracker that built a new Tracker on each call
        // would fail here.
        assertSame(tracker, app.getTracker());
    }
}
