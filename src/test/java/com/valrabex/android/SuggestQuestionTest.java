/*
 * Robolectric tests for the screen where a logged-in player writes a question and picks, on a
 * wheel, the politician who answers it. Each test signs up a fresh user and loads the game data
 * before building the activity with a "whereICome" extra, because the wheel's choices are checked
 * against GameManager's politician list. The suggest helper drives one full suggestion: it types
 * the question, moves to the answer step, drags the wheel, presses Done and waits for the
 * thank-you dialog. The first test then reads the saved Pregunta row over REST and tries both
 * dialog exits, and the second covers the back arrow and recreation.
 */
package com.valrabex.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Activities.SplashScreenActivity;
import com.valrabex.android.Activities.SuggestQuestionActivity;
import com.valrabex.android.Managers.GameManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestQuestionTest extends TestSupport {

    /**
     * Callers pass ids of both TextViews and EditTexts; the cast holds for both because EditText
     * extends TextView.
     */
    private static String text(SuggestQuestionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down, a move and an up at x 10, with the move and up 50 and 100 ms after the down,
     * all sharing the same down time. WheelView's onTouchEvent divides the distance by its first
     * child's height, so 200 to 20 advances 180 / itemHeight items. If that child reports height
     * 0, the floor of 1 turns it into 180 items, which setCurrentItem clamps to the last index.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Types a question, picks a politician on the wheel and presses Done; returns the name. */
    private static String suggest(final SuggestQuestionActivity activity, String question) throws Exception {
        ((EditText) activity.findViewById(R.id.suggestion_edittext)).setText(question);
        // Pressing the answer button with text in the field moves to the answer step. Idling the
        // main looper lets the queued fragment and view changes run before the asserts read them.
        activity.findViewById(R.id.button_suggest_answer).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(question, text(activity, R.id.question_suggested));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_menu_done).getVisibility());

        // The label is read before the drag so that the later assertNotEquals can prove the drag
        // changed the pick.
        WheelView wheel = (WheelView) activity.findViewById(R.id.picker_suggested_politicians);
        String first = text(activity, R.id.textView_suggested_politician);
        drag(wheel, 200, 20);
        List<ParseObject> politicians = GameManager.getInstance().getListPoliticians();
        // The wheel's current index is used directly as an index into GameManager's list, so the
        // label must match the "nombre apellido" of that entry. This test relies on the wheel
        // showing its items in that list's order.
        ParseObject chosen = politicians.get(wheel.getCurrentItem());
        String name = chosen.getString("nombre") + " " + chosen.getString("apellido");
        assertEquals(name, text(activity, R.id.textView_suggested_politician));
        // This fails if the list holds one politician, or if the drag left the index unchanged.
        assertNotEquals(first, name);

        activity.findViewById(R.id.textView_menu_done).performClick();
        // Done saves the suggestion asynchronously. This waits up to 20 s until the latest dialog
        // is showing and contains the send-another button, which identifies the thank-you dialog.
        waitFor("the thank-you dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_send_another_question) != null;
            }
        });
        return name;
    }

    @Test
    public void suggestedQuestionsAreSavedWithThePickedPolitician() throws Exception {
        ParseUser user = signUp("Vera");
        // The game data must be loaded before the activity is built; await rethrows any load
        // error.
        await(SplashScreenActivity.loadGameData());
        Intent intent = new Intent().putExtra("whereICome", "LoginActivity");
        SuggestQuestionActivity activity = Robolectric.buildActivity(SuggestQuestionActivity.class, intent).setup().get();

        // With the field still empty, the button only shows a toast.
        activity.findViewById(R.id.button_suggest_answer).performClick();
        assertEquals("Escriba una pregunta", ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix makes the text unique, so the "where" on texto matches this row
        // alone and not rows left by earlier runs against the same server.
        String texto = "¿Quién prometió trenes? " + System.nanoTime();
        String name = suggest(activity, texto);
        // include=candidato returns the pointer as the full Candidato object, with nombre and
        // apellido. The where JSON is URL-encoded because of its braces, quotes and non-ASCII
        // text. Index 0 is the single match ensured by the unique text.
        JSONObject saved = rest("GET", "classes/Pregunta?include=candidato&where="
                + java.net.URLEncoder.encode(new JSONObject().put("texto", texto).toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
        JSONObject candidato = saved.getJSONObject("candidato");
        assertEquals(name, candidato.getString("nombre") + " " + candidato.getString("apellido"));
        // usuario comes back as a pointer, so only its objectId is compared.
        assertEquals(user.getObjectId(), saved.getJSONObject("usuario").getString("objectId"));

        // Send-another must reset the screen to an empty question step: Done hidden and the normal
        // menu icon shown again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_another_question).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("", text(activity, R.id.suggestion_edittext));
        assertEquals(View.GONE, activity.findViewById(R.id.textView_menu_done).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_menu).getVisibility());

        suggest(activity, "¿Y quién los inauguró? " + System.nanoTime());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_continue_playing).performClick();
        // getNextStartedActivity returns null when nothing was started, so a missing start fails
        // here with a NullPointerException.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheAnswerReturnsToTheQuestion() throws Exception {
        signUp("Walter");
        await(SplashScreenActivity.loadGameData());
        Intent intent = new Intent().putExtra("whereICome", "MainActivity");
        ActivityController<SuggestQuestionActivity> screen = Robolectric.buildActivity(SuggestQuestionActivity.class, intent).setup();
        SuggestQuestionActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.suggestion_edittext)).setText("¿Quién?");
        activity.findViewById(R.id.button_suggest_answer).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_menu_back).getVisibility());

        // The back arrow, shown only on the answer step, must bring back the question step and
        // restore the normal menu icon.
        activity.findViewById(R.id.imageView_menu_back).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.suggestion_edittext));
        assertEquals(View.GONE, activity.findViewById(R.id.imageView_menu_back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_menu).getVisibility());
        // Picking the suggest-question entry while already on this screen must not close it.
        menu(activity, R.id.menu_txtSugerirPregunta);
        assertFalse(activity.isFinishing());

        // Recreated on the answer, the screen starts afresh on the question, with one menu.
        activity.findViewById(R.id.button_suggest_answer).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // recreate() runs the full destroy-and-create cycle, as a configuration change would, and
        // returns the new activity instance.
        activity = screen.recreate().get();
        // Exactly one back-stack entry and one menu child: restoring the state must not add the
        // question fragment or the menu a second time.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.menu_content)).getChildCount());
    }
}
