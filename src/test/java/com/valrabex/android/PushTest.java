/*
 * Robolectric tests of the push path: linking the installation to the user on the server, the
 * screen that opening a push leads to, and whether a received push is posted as a notification.
 * deliver broadcasts a push the way the host does and then runs the main looper. opened calls the
 * app's notification receiver directly with a recording context and returns the top intent it
 * started. notifications counts what the notification manager holds. Server state is checked by
 * polling through the rest helper, since saves happen in the background.
 */
package com.valrabex.android;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import com.parse.ParseUser;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Activities.SplashScreenActivity;
import com.valrabex.android.Activities.TutorialActivity;
import com.valrabex.android.MT.MTParseNotificationReceiver;
import com.valrabex.android.Managers.GameManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {

    /** What the host does with a push: it broadcasts it to the app's receiver. */
    private static void deliver(String action, String data) {
        Application app = RuntimeEnvironment.getApplication();
        // Restricting the intent to the app's package delivers it only to this app's receivers;
        // the push text travels in the com.parse.Data extra.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        // Running the queued main looper work lets the receiver finish before the caller asserts
        // on notifications.
        shadowOf(app.getMainLooper()).idle();
    }

    /**
     * Opens a push as the host does, handing the receiver a context that records the task stack
     * it starts (Robolectric does not record startActivitiesAsUser), and returns its top screen.
     */
    private static Intent opened(String data) {
        // A one-element array lets the anonymous context hand the result back out; it stays null
        // if the receiver starts nothing, and the caller then fails with a NullPointerException.
        final Intent[] started = new Intent[1];
        Context host = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                // The last intent in the stack is the one shown on top.
                started[0] = intents[intents.length - 1];
                return 0;
            }
        };
        new MTParseNotificationReceiver().onReceive(host, new Intent("com.parse.push.intent.OPEN")
                .setPackage(host.getPackageName()).putExtra("com.parse.Data", data));
        return started[0];
    }

    private static int notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications the shadow manager holds; a push only shown as a toast or not
        // shown at all adds nothing.
        return shadowOf(manager).size();
    }

    @Test
    public void resumeLinksTheInstallationToTheUserAndSubscribesToGlobal() throws Exception {
        final ParseUser user = signUp("Ulises");
        startMain();
        // The installation is saved in the background, so the query is retried until exactly one
        // installation points at the user and its first channel is global.
        waitFor("the installation on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject where = new JSONObject().put("user", pointer("_User", user.getObjectId()));
                JSONArray installations = rest("GET", "installations?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                        .getJSONArray("results");
                // With zero or several matching installations, channels stays null and the poll
                // keeps waiting.
                JSONArray channels = installations.length() == 1 ? installations.getJSONObject(0).optJSONArray("channels") : null;
                return channels != null && channels.getString(0).equals("global");
            }
        });
    }

    @Test
    public void openingAPushGoesToItsChallengeTheListOrTheLauncher() throws Exception {
        signUp("Nora");
        String desafio = await(GameManager.getInstance().loadDesafio()).get("desafio").toString();

        // A push with a desafioId must open AllChallengesActivity carrying that id, and an
        // activity built from that intent must then show a question.
        Intent challenge = opened(new JSONObject().put("alert", "Te toca").put("desafioId", desafio).toString());
        assertEquals(AllChallengesActivity.class.getName(), challenge.getComponent().getClassName());
        assertEquals(desafio, challenge.getStringExtra("desafioId"));
        AllChallengesActivity activity = Robolectric.buildActivity(AllChallengesActivity.class, challenge).setup().get();
        waitForQuestion(activity, null);

        Intent list = opened(new JSONObject().put("alert", "Mirá").put("goTo", "desafios").toString());
        assertEquals(AllChallengesActivity.class.getName(), list.getComponent().getClassName());
        // Text that is not valid JSON must fall back to the splash screen.
        Intent broken = opened("{desafioId");
        assertEquals(SplashScreenActivity.class.getName(), broken.getComponent().getClassName());
    }

    @Test
    public void aPushIsShownOnlyWhileTheAppIsNotInTheForeground() throws Exception {
        ActivityController<TutorialActivity> screen = Robolectric.buildActivity(TutorialActivity.class,
                new Intent().putExtra("whereICome", "SplashScreenActivity")).setup();
        String push = new JSONObject().put("alert", "Nuevo desafío").toString();

        // While TutorialActivity is resumed the received push yields no notification; after pause
        // the same push yields exactly one.
        deliver("com.parse.push.intent.RECEIVE", push);
        assertEquals(0, notifications());

        screen.pause();
        deliver("com.parse.push.intent.RECEIVE", push);
        assertEquals(1, notifications());
    }
}
