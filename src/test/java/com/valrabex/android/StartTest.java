/*
 * Robolectric tests of SplashScreenActivity's start path. Without a user it opens the tutorial,
 * and with a user it loads the game data and opens MainActivity. When loading fails it shows an
 * error dialog whose button retries. Started screens are read from the splash's shadow, and
 * background loads are awaited with waitFor polling.
 */
package com.valrabex.android;

import android.content.Intent;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Activities.SplashScreenActivity;
import com.valrabex.android.Activities.TutorialActivity;
import com.valrabex.android.Managers.GameManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    @Test
    public void firstStartOpensTheTutorialAsNonUser() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // No one is logged in here, so the splash must go straight to the tutorial and say where
        // it came from.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashScreenActivity", next.getStringExtra("whereICome"));
    }

    @Test
    public void startWithUserLoadsGameDataThenOpensQuestions() throws Exception {
        await(ParseAnonymousUtils.logInInBackground());
        final ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());

        waitFor("MainActivity", new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can
                // still read it after the wait.
                return splash.peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        // By the time MainActivity is started, the manager must hold the loaded levels and a list
        // of exactly five politicians.
        assertNotNull(GameManager.getInstance().getLoadedLevels());
        assertEquals(5, GameManager.getInstance().getListPoliticians().size());
    }

    @Test
    public void aLoadErrorShowsTheDialogAndItsButtonRetries() throws Exception {
        ParseUser user = signUp("Irma");
        // The session ends on the server: the next loads fail there.
        JSONArray sessions = find("_Session", new JSONObject().put("user", pointer("_User", user.getObjectId())));
        for (int i = 0; i < sessions.length(); i++) {
            rest("DELETE", "classes/_Session/" + sessions.getJSONObject(i).getString("objectId"), null);
        }
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("the error dialog", new Callable<Boolean>() {
            public Boolean call() {
                return splash.getSupportFragmentManager().findFragmentByTag("Dialog") != null;
            }
        });
        assertEquals("Error inesperado, por favor reintente.", dialogMessage(splash));
        final NonConnectionDialog first = (NonConnectionDialog) splash.getSupportFragmentManager().findFragmentByTag("Dialog");

        ((AlertDialog) first.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the load again", new Callable<Boolean>() {
            public Boolean call() {
                Object dialog = splash.getSupportFragmentManager().findFragmentByTag("Dialog");
                // A different dialog instance under the same tag shows that the retry ran and
                // failed again; meanwhile no screen may have been started.
                return dialog != null && dialog != first;
            }
        });
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
