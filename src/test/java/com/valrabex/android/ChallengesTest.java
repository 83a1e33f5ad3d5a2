/*
 * Plays challenges in AllChallengesActivity under Robolectric against the server, with Parse users
 * created and logged in through the TestSupport helpers. openList builds the screen and waits
 * until it is loaded and shows an expected number of challenges. play answers the question on
 * screen and waits until the challenge fragment is gone and the list is back. One test takes two
 * players through a whole challenge, and the other checks that the list reloads both on the
 * refresh button and by itself.
 */
package com.valrabex.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.parse.ParseUser;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Views.QuestionView;
import com.valrabex.android.Views.RowChallengeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest extends TestSupport {

    /** Opens the challenges screen and waits until it lists the given number of challenges. */
    private static AllChallengesActivity openList(final int challenges) throws Exception {
        // setup takes the activity through create, start and resume, as the system would.
        final AllChallengesActivity activity = Robolectric.buildActivity(AllChallengesActivity.class,
                new Intent().putExtra("whereICome", "MainActivity")).setup().get();
        waitFor("the challenges", new Callable<Boolean>() {
            public Boolean call() {
                // Loading is asynchronous, so all three conditions are polled together:
                // politicians loaded, list fragment resumed and the row count reached.
                return GameManager().getListPoliticians() != null && listShown(activity)
                        && rows(activity, R.id.lvCurrentchallenges) + rows(activity, R.id.lvFinishedChalenges) == challenges;
            }
        });
        return activity;
    }

    /**
     * Written fully qualified because this test file does not import GameManager.
     */
    private static com.valrabex.android.Managers.GameManager GameManager() {
        return com.valrabex.android.Managers.GameManager.getInstance();
    }

    private static boolean listShown(AllChallengesActivity activity) {
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("AllChallengesFragment");
        return list != null && list.isResumed();
    }

    private static int rows(AllChallengesActivity activity, int list) {
        // Counts the adapter's items, not the laid-out child views, so the count does not depend
        // on the list's height.
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    private static RowChallengeView row(AllChallengesActivity activity, int list) {
        ListView view = (ListView) activity.findViewById(list);
        // Builds a fresh view for the first item; the list must hold at least one row.
        return (RowChallengeView) view.getAdapter().getView(0, null, view);
    }

    /** Answers the challenge question on screen and waits until the turn is over. */
    private static void play(final AllChallengesActivity activity, boolean right) throws Exception {
        QuestionView question = waitForQuestion(activity, null);
        // cell picks the answer to click from the question view, a right one or a wrong one as
        // right says.
        cell(question, right).performClick();
        waitFor("the list again", new Callable<Boolean>() {
            public Boolean call() {
                // The turn is over when ChallengeFragment is removed and the list is showing rows
                // again.
                return activity.getSupportFragmentManager().findFragmentByTag("ChallengeFragment") == null && listShown(activity)
                        && rows(activity, R.id.lvCurrentchallenges) + rows(activity, R.id.lvFinishedChalenges) > 0;
            }
        });
    }

    private static void openFirstChallenge(AllChallengesActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lvCurrentchallenges);
        list.performItemClick(row(activity, R.id.lvCurrentchallenges), 0, 0);
        // Idling the main looper runs the work the click posted, so the next screen or dialog is
        // there before the caller asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void twoPlayersPlayAChallengeToItsEnd() throws Exception {
        // Removes every challenge with neither a guest nor a finish, so that Beto below joins
        // Ana's new challenge rather than one left over from earlier runs.
        JSONArray open = find("Desafio", new JSONObject("{\"guestUser\":{\"$exists\":false},\"finishedAt\":{\"$exists\":false}}"));
        for (int i = 0; i < open.length(); i++) {
            rest("DELETE", "classes/Desafio/" + open.getJSONObject(i).getString("objectId"), null);
        }
        // The username is kept so that the player can log in again later with the password
        // "secreta".
        String ana = signUp("Ana").getUsername();
        AllChallengesActivity activity = openList(0);
        activity.findViewById(R.id.buton_create_challenge).performClick();
        QuestionView question = waitForQuestion(activity, null);
        assertEquals("Ana", ((TextView) question.findViewById(R.id.textView_user1)).getText().toString());
        // A new challenge starts at round 1 of 3.
        assertEquals("1", ((TextView) activity.findViewById(R.id.textView_menu_round)).getText().toString());
        assertEquals("/3", ((TextView) activity.findViewById(R.id.textView_menu_total_rounds)).getText().toString());
        play(activity, true);
        // Until a rival joins, the guest column of Ana's row shows "Esperando un rival".
        assertEquals("Esperando un rival", row(activity, R.id.lvCurrentchallenges).getTxtGuestName().getText().toString());

        ParseUser.logOut();
        String beto = signUp("Beto").getUsername();
        activity = openList(0);
        // Beto's create click joins Ana's open challenge, which the user1 and user2 names below
        // confirm.
        activity.findViewById(R.id.buton_create_challenge).performClick();
        question = waitForQuestion(activity, null);
        assertEquals("Ana", ((TextView) question.findViewById(R.id.textView_user1)).getText().toString());
        assertEquals("Beto", ((TextView) question.findViewById(R.id.textView_user2)).getText().toString());
        // Ana's right answer in round 1 shows here as her score.
        assertEquals("10 puntos (Asesor)", ((TextView) question.findViewById(R.id.textView_score_user1)).getText().toString());
        play(activity, false);
        RowChallengeView row = row(activity, R.id.lvCurrentchallenges);
        assertEquals("Ana", row.getTxtGuestName().getText().toString());
        assertEquals("Ronda 1", row.getTxtRound().getText().toString());
        // After Beto's answer the turn is Ana's, so his row hides the your-turn label and opening
        // the challenge only shows a dialog.
        assertEquals(View.INVISIBLE, row.getTxtYourTurn().getVisibility());
        openFirstChallenge(activity);
        assertEquals("No es tu turno.", dialogMessage(activity));

        // The remaining turns alternate, and Ana always answers right and Beto always wrong: with
        // her round 1 answer Ana ends on 3 right and Beto on 0.
        String[] turns = {ana, beto, ana, beto};
        for (String player : turns) {
            ParseUser.logOut();
            await(ParseUser.logInInBackground(player, "secreta"));
            // Each player's list holds exactly the one shared challenge.
            activity = openList(1);
            assertEquals(View.VISIBLE, row(activity, R.id.lvCurrentchallenges).getTxtYourTurn().getVisibility());
            openFirstChallenge(activity);
            play(activity, player.equals(ana));
        }

        final AllChallengesActivity last = activity;
        waitFor("the finished challenge", new Callable<Boolean>() {
            public Boolean call() {
                return rows(last, R.id.lvCurrentchallenges) == 0 && rows(last, R.id.lvFinishedChalenges) == 1;
            }
        });
        // Seen by Beto, the last player: his own count is 0, Ana's is 3, and the row names Ana as
        // the winner.
        assertEquals("GANÓ Ana", row(activity, R.id.lvFinishedChalenges).getTxtToFinish().getText().toString());
        assertEquals("0", row(activity, R.id.lvFinishedChalenges).getTxtUserCorrectas().getText().toString());
        assertEquals("3", row(activity, R.id.lvFinishedChalenges).getTxtGuestCorrectas().getText().toString());
        ParseUser.logOut();
        await(ParseUser.logInInBackground(ana, "secreta"));
        // The same finished challenge, opened by Ana, reads "GANASTE".
        assertEquals("GANASTE", row(openList(1), R.id.lvFinishedChalenges).getTxtToFinish().getText().toString());
    }

    @Test
    public void refreshButtonAndAutoRefreshReloadTheList() throws Exception {
        ParseUser user = signUp("Caro");
        final AllChallengesActivity activity = openList(0);
        assertEquals(0, rows(activity, R.id.lvCurrentchallenges));

        // A challenge owned by Caro, with her to play first, three questions and an expiry far
        // ahead.
        JSONObject desafio = new JSONObject().put("ownerUser", pointer("_User", user.getObjectId()))
                .put("userNextTurn", pointer("_User", user.getObjectId())).put("currentTurn", 0).put("questionsCount", 3)
                .put("expiresAt", new JSONObject().put("__type", "Date").put("iso", "2099-01-01T00:00:00.000Z"));
        // Posted straight to the server, so the open screen knows nothing of it until it reloads.
        rest("POST", "classes/Desafio", desafio);
        // The refresh button must bring the new challenge into the list.
        activity.findViewById(R.id.imageView_menu_refresh).performClick();
        waitFor("one challenge", new Callable<Boolean>() {
            public Boolean call() {
                return rows(activity, R.id.lvCurrentchallenges) == 1;
            }
        });

        // No click this time: the second challenge may appear only by an automatic reload.
        rest("POST", "classes/Desafio", desafio);
        // Advances the main looper's clock by 40 seconds, running any reload the screen scheduled
        // within that time.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(40));
        waitFor("two challenges", new Callable<Boolean>() {
            public Boolean call() {
                return rows(activity, R.id.lvCurrentchallenges) == 2;
            }
        });

        leaveWithBack(activity);
    }
}
