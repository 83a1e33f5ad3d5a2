/*
 * Robolectric tests of transitions around MainActivity, run against the parse server that
 * TestSupport talks to. They cover the level-up screen after the fifth right answer and the
 * prompts behind CreateQuestionFragment and MakeChalengeFragment. They also check the failure of
 * an extra question for a politician who has none. signUp or an anonymous login sets the current
 * user, and startMain loads the game data and waits for the first question. answer and
 * waitForQuestion then step through questions while the main looper runs.
 */
package com.valrabex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import bolts.Task;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Activities.AllChallengesActivity;
import com.valrabex.android.Activities.LoginActivity;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Fragments.CreateQuestionFragment;
import com.valrabex.android.Fragments.MakeChalengeFragment;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.Views.QuestionView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransitionsTest extends TestSupport {

    @Test
    public void fifthContinueShowsTheLevelUpWhenTheLevelChanged() throws Exception {
        final ParseUser user = signUp("Lola");
        final MainActivity activity = startMain();
        QuestionView question = waitForQuestion(activity, null);
        // Four right answers, each followed by continue. waitForQuestion is given the previous
        // view, so each pass waits for a new question view, not the old one.
        for (int i = 0; i < 4; i++) {
            answer(question, true);
            question.getButtonContinue().performClick();
            question = waitForQuestion(activity, question);
        }
        // The fifth answer is given, but continue is held back until the server has the new score.
        answer(question, true);
        // optInt yields 0 while puntos is absent, so this waits until five right answers have
        // brought the new user's total on the server to 50. The level-up check that runs on
        // continue is expected to see that total.
        waitFor("50 points on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Querying _User by objectId returns this one user's row. The master-key REST call
                // can read it whatever its access rules.
                JSONObject saved = find("_User", new JSONObject().put("objectId", user.getObjectId())).getJSONObject(0);
                return saved.optInt("puntos") == 50;
            }
        });

        question.getButtonContinue().performClick();
        waitFor("the level-up screen", new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.level_up_name) != null;
            }
        });
        // A total of 50 points is expected to give the level named Concejal, with the score
        // written as "50 puntos!".
        assertEquals("Concejal", ((TextView) activity.findViewById(R.id.level_up_name)).getText().toString());
        assertEquals("50 puntos!", ((TextView) activity.findViewById(R.id.level_up_score)).getText().toString());

        activity.findViewById(R.id.button_continueToQuestion).performClick();
        // Continuing from the level-up screen must show a question view other than the last one.
        waitForQuestion(activity, question);
    }

    @Test
    public void createQuestionPromptAsksAGuestToLogInFirst() throws Exception {
        // An anonymous login makes the current user a guest, which is the case the prompt is for.
        await(ParseAnonymousUtils.logInInBackground());
        MainActivity activity = startMain();
        QuestionView question = waitForQuestion(activity, null);
        activity.startFragment(new CreateQuestionFragment(), "SuggestCreateQuestionFragment");
        shadowOf(activity.getMainLooper()).idle();

        activity.findViewById(R.id.dialog_create_question).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Necesitas estar logueado para sugerir una pregunta\n", shadowOf(prompt).getMessage().toString());
        // Accepting the prompt must start LoginActivity with "CreateQuestionFragment" as its
        // origin; that differs from the fragment tag passed to startFragment.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("CreateQuestionFragment", login.getStringExtra("whereICome"));
        // After starting the login, the question screen must still move on to a new question.
        waitForQuestion(activity, question);
    }

    @Test
    public void extraQuestionFromAPoliticianWithoutQuestionsFails() throws Exception {
        // The test expects the server's Candidato with apellido Ortiz to have no questions.
        String ortiz = find("Candidato", new JSONObject().put("apellido", "Ortiz")).getJSONObject(0).getString("objectId");
        List<ParseObject> politicians = new ArrayList<ParseObject>();
        // createWithoutData builds an object holding only the class and objectId, which is enough
        // to reference the politician in a query.
        politicians.add(ParseObject.createWithoutData("Candidato", ortiz));
        Task<ParseObject> extra = GameManager.getInstance().getQuestionExtraFrom(politicians);
        // waitForCompletion returns false if the task is not done within 10 s. The task must then
        // have faulted with OBJECT_NOT_FOUND, not with some other error.
        assertTrue(extra.waitForCompletion(10, TimeUnit.SECONDS));
        assertEquals(ParseException.OBJECT_NOT_FOUND, ((ParseException) extra.getError()).getCode());
    }

    @Test
    public void makeChallengePromptOpensTheChallengesForAUser() throws Exception {
        signUp("Mario");
        MainActivity activity = startMain();
        activity.startFragment(new MakeChalengeFragment(), "MakeChalengeFragment");
        shadowOf(activity.getMainLooper()).idle();

        // For a signed-up user the button opens AllChallengesActivity at once, with
        // MakeChalengeFragment as its origin and no prompt first.
        activity.findViewById(R.id.dialog_create_chalenge).performClick();
        Intent challenges = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllChallengesActivity.class.getName(), challenges.getComponent().getClassName());
        assertEquals("MakeChalengeFragment", challenges.getStringExtra("whereICome"));
    }
}
