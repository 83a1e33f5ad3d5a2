/*
 * Robolectric tests that drive MainActivity's side menu for a signed-up user. They cover opening
 * the menu by a drag and toggling it with its icon, the screens its entries lead to, logging out
 * with and without a connection, sharing a screen capture and leaving with back. Each test signs a
 * user up before starting MainActivity. The helpers touch and nextScreen turn raw touch events and
 * started intents into short calls. Started activities are only recorded by the activity's shadow,
 * so each expected screen is read from there in the order it was started.
 */
package com.valrabex.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Activities.LoginActivity;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Activities.SuggestQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends TestSupport {

    /**
     * Builds a MotionEvent at x 100 with equal down and event times and hands it straight to
     * onTouchEvent, skipping the view hierarchy; only the action and y vary between calls.
     */
    private static void touch(MainActivity activity, int action, float y) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    /**
     * Takes the oldest recorded start off the shadow's queue, so consecutive calls see consecutive
     * starts; with nothing started, the getComponent call throws a NullPointerException.
     */
    private static String nextScreen(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dragOnTheBarOpensTheMenuAndTheIconClosesIt() throws Exception {
        signUp("Olga");
        MainActivity activity = startMain();
        View menu = activity.findViewById(R.id.menu_content);
        ImageView icon = (ImageView) activity.findViewById(R.id.imageView_menu);
        assertEquals(View.GONE, menu.getVisibility());

        // A press at y 10 released at y 300 is a 290 pixel downward drag, which must leave the
        // menu visible and the icon tagged for closing.
        touch(activity, MotionEvent.ACTION_DOWN, 10);
        touch(activity, MotionEvent.ACTION_UP, 300);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("CLOSE", icon.getTag());

        icon.performClick();
        // Advances the main looper by one second so that tasks posted with a delay during the
        // close have run before visibility is read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("OPEN", icon.getTag());

        icon.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void entriesOpenTheirScreensForAUser() throws Exception {
        signUp("Pedro");
        MainActivity activity = startMain();

        // Each menu call is followed at once by nextScreen, which consumes that start, so the next
        // assertion reads the following entry's screen.
        menu(activity, R.id.menu_txtSugerirPregunta);
        assertEquals(SuggestQuestionActivity.class.getName(), nextScreen(activity));
        menu(activity, R.id.menu_txtDesafios);
        assertEquals(AllChallengesActivity.class.getName(), nextScreen(activity));
        menu(activity, R.id.menu_txtConfig);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ConfigurationFragment"));
    }

    @Test
    public void logOutNeedsAConnectionAndLeadsToLogin() throws Exception {
        signUp("Quique");
        MainActivity activity = startMain();
        TextView login = (TextView) activity.findViewById(R.id.menu_txtLogin);
        assertEquals("Cerrar Sesión", login.getText().toString());

        // The current network is kept so the same object can be put back after the offline check.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network stands for no connection; the logout must then show the dialog and
        // keep the current user.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(activity, R.id.menu_txtLogin);
        assertEquals("La conexión a Internet parece estar desactivada.", dialogMessage(activity));
        assertNotNull(ParseUser.getCurrentUser());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        menu(activity, R.id.menu_txtLogin);
        assertNull(ParseUser.getCurrentUser());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheAnsweredScreen() throws Exception {
        signUp("Sofi");
        MainActivity activity = startMain();
        cell(waitForQuestion(activity, null), true).performClick();

        activity.findViewById(R.id.imageView_menu_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The stream extra must point at an existing file with content; a missing file has length
        // 0 and fails the check.
        assertTrue(new java.io.File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        signUp("Tere");
        MainActivity activity = startMain();

        leaveWithBack(activity);
    }
}
