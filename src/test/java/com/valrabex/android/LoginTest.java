/*
 * Drives LoginActivity's views under Robolectric against the server and checks, for each login
 * route, which screen it opens next or which error dialog it shows. nextScreen and errorShown poll
 * until the asynchronous login chain has ended in one of these two ways.
 */
package com.valrabex.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseUser;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Activities.LoginActivity;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Activities.SuggestQuestionActivity;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    /**
     * The "whereICome" extra picks the screen opened after a successful login.
     */
    private LoginActivity open(String whereICome) {
        Intent intent = new Intent().putExtra("whereICome", whereICome);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the login screen opens its next screen and returns that intent. */
    private static Intent nextScreen(LoginActivity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        waitFor("the next screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        // Takes the intent off the shadow's queue, so a later getNextStartedActivity returning
        // null means no further screen was started.
        return shadow.getNextStartedActivity();
    }

    /**
     * Waits for the fragment tagged "Dialog", the tag LoginActivity's showError uses.
     */
    private static String errorShown(final LoginActivity activity) throws Exception {
        waitFor("the error dialog", new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("Dialog") != null;
            }
        });
        return dialogMessage(activity);
    }

    @Test
    public void guestLoginFromCreateQuestionGoesOnToSuggestQuestion() throws Exception {
        // Coming from "CreateQuestionFragment", a guest login must lead on to
        // SuggestQuestionActivity.
        LoginActivity activity = open("CreateQuestionFragment");
        activity.findViewById(R.id.textView_continue_as_guest).performClick();

        Intent next = nextScreen(activity);
        assertEquals(SuggestQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LoginActivity", next.getStringExtra("whereICome"));
        assertNotNull(ParseUser.getCurrentUser());
        // afterLogin loads the politicians before it opens the next screen, so the list is filled
        // by now.
        assertFalse(GameManager.getInstance().getListPoliticians().isEmpty());
    }

    @Test
    public void signUpThenLogInAgainAndWrongPassword() throws Exception {
        // nanoTime makes the e-mail unique, so a repeated run against the same server does not hit
        // an existing account.
        String email = "player" + System.nanoTime() + "@example.com";
        LoginActivity activity = open("TutorialActivity");
        // This click switches the form to sign-up, which shows the name field.
        activity.findViewById(R.id.button_login_sign_up).performClick();
        type(activity, R.id.editText_username, "Juana");
        type(activity, R.id.editText_useremail, email);
        type(activity, R.id.editText_userpassword, "secreta");
        activity.findViewById(R.id.button_confirm_login).performClick();

        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        JSONArray users = find("_User", new JSONObject().put("username", email));
        // The account's username is the e-mail, and the typed name is saved in the "nombre" field.
        assertEquals("Juana", users.getJSONObject(0).getString("nombre"));

        ParseUser.logOut();
        // Logging in from "MakeChalengeFragment" must open AllChallengesActivity.
        activity = open("MakeChalengeFragment");
        type(activity, R.id.editText_useremail, email);
        type(activity, R.id.editText_userpassword, "secreta");
        activity.findViewById(R.id.button_confirm_login).performClick();
        assertEquals(AllChallengesActivity.class.getName(), nextScreen(activity).getComponent().getClassName());

        ParseUser.logOut();
        activity = open("TutorialActivity");
        type(activity, R.id.editText_useremail, email);
        type(activity, R.id.editText_userpassword, "otra");
        activity.findViewById(R.id.button_confirm_login).performClick();
        // The server's own message reaches the dialog through showError's non-connection branch.
        assertEquals("Invalid username/password.", errorShown(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // On failure the login screen stays open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookLoginOpensTheFacebookLoginScreenAndItsCancelShowsTheDialog() throws Exception {
        LoginActivity activity = open("TutorialActivity");
        activity.findViewById(R.id.button_facebook).performClick();

        // The Facebook route starts Facebook's own login activity.
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // Its result ends the login, which Facebook's SDK otherwise keeps pending for the process.
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        // A cancelled Facebook login must end in a dialog with some message and no next screen.
        assertTrue(errorShown(activity).length() > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void twitterLoginThatCannotReachTwitterShowsTheDialog() throws Exception {
        LoginActivity activity = open("TutorialActivity");
        // With Twitter out of reach the login task faults, and the dialog is expected.
        activity.findViewById(R.id.button_twitter).performClick();

        assertTrue(errorShown(activity).length() > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
