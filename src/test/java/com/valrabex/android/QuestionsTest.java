/*
 * Robolectric tests of answering questions on MainActivity against the server. They cover the
 * right and wrong marks, the saved answer and answered list, skipping a page whose politicians are
 * disabled, and moving fechaDesde when a page is finished. Each test signs up or logs in, starts
 * MainActivity, waits for a QuestionView and clicks one of its answer cells. Server effects are
 * then polled with waitFor, because the app saves in the background. mark reads which drawable a
 * cell's tic or cross shows, so marks are compared by resource id.
 */
package com.valrabex.android;

import android.view.View;
import android.widget.ImageView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Views.AnswersView;
import com.valrabex.android.Views.QuestionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest extends TestSupport {

    /**
     * Returns the resource id the tic or cross drawable was created from, or 0 when the image is
     * hidden, so an unmarked cell matches neither circle.
     */
    private static int mark(AnswersView cell) {
        ImageView image = cell.getTicOrCross();
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void rightAnswerIsSavedAndContinueShowsAnotherQuestion() throws Exception {
        final ParseUser user = signUp("Ramiro");
        MainActivity activity = startMain();
        QuestionView question = waitForQuestion(activity, null);
        // A question must offer exactly two answer cells, one right and one wrong.
        assertEquals(2, cells(question).size());
        final String questionId = shownQuestion(question).getString("objectId");

        AnswersView right = cell(question, true);
        right.performClick();
        assertEquals("CORRECTO!", question.getTextViewIsCorrect().getText().toString());
        assertEquals(R.drawable.circle_correcto, mark(right));

        // Polls until the user has exactly one Respuesta marked correct and their respondidas list
        // starts with this question's id.
        waitFor("the Respuesta and respondidas on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray answers = find("Respuesta", new JSONObject().put("usuario", pointer("_User", user.getObjectId())));
                JSONArray respondidas = find("_User", new JSONObject().put("objectId", user.getObjectId()))
                        .getJSONObject(0).optJSONArray("respondidas");
                return answers.length() == 1 && answers.getJSONObject(0).getBoolean("respondioCorrectamente")
                        && respondidas != null && respondidas.getString(0).equals(questionId);
            }
        });
        waitFor("the continue button", new Callable<Boolean>() {
            public Boolean call() {
                return question.getButtonContinue().getVisibility() == View.VISIBLE;
            }
        });

        question.getButtonContinue().performClick();
        // Passing the old view makes the wait hold out for a different QuestionView, and the new
        // question's id must differ from the answered one.
        QuestionView next = waitForQuestion(activity, question);
        assertNotEquals(questionId, shownQuestion(next).getString("objectId"));
    }

    @Test
    public void wrongAnswerMarksBothCells() throws Exception {
        signUp("Rita");
        QuestionView question = waitForQuestion(startMain(), null);

        AnswersView wrong = cell(question, false);
        wrong.performClick();
        assertEquals("INCORRECTO!", question.getTextViewIsCorrect().getText().toString());
        assertEquals(R.drawable.circle_incorrecto, mark(wrong));
        // After a wrong answer the right cell is marked as well, so both marks are checked.
        assertEquals(R.drawable.circle_correcto, mark(cell(question, true)));
    }

    @Test
    public void aPageWhosePoliticiansAreAllDisabledIsPassedOver() throws Exception {
        ParseUser user = signUp("Nora");
        String ortiz = find("Candidato", new JSONObject().put("apellido", "Ortiz")).getJSONObject(0).getString("objectId");
        // Creates a publicly readable question for the politician whose apellido is Ortiz,
        // approved in 2099, so it sorts after the existing questions.
        String id = rest("POST", "classes/Pregunta", new JSONObject().put("texto", "¿Quién lo dirá en 2099?")
                .put("candidato", pointer("Candidato", ortiz))
                .put("aprobacion", new JSONObject().put("__type", "Date").put("iso", "2099-01-01T00:00:00.000Z"))
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true)))).getString("objectId");
        // The page after this date holds only that question.
        user.put("fechaDesde", new Date(4070822400000L));
        try {
            QuestionView question = waitForQuestion(startMain(), null);
            // The shown question must belong to an enabled politician, which means the page
            // holding only the new question was passed over.
            assertTrue(shownQuestion(question).getJSONObject("candidato").getBoolean("habilitado"));
        } finally {
            // Deleting in finally removes the created question even when the wait or the assertion
            // fails, so it does not stay on the server for other tests.
            rest("DELETE", "classes/Pregunta/" + id, null);
        }
    }

    @Test
    public void answeringTheLastQuestionOfAPageMovesFechaDesdeOn() throws Exception {
        final ParseUser user = await(ParseAnonymousUtils.logInInBackground());
        // The first page is the 50 oldest approved questions; all but the last are answered.
        JSONArray page = rest("GET", "classes/Pregunta?order=aprobacion&limit=50&where="
                + java.net.URLEncoder.encode("{\"aprobacion\":{\"$exists\":true}}", "UTF-8"), null).getJSONArray("results");
        JSONArray answered = new JSONArray();
        // Marks indices 0 to 48 as answered, leaving index 49, the 50th, as the only unanswered
        // question on the first page; with fewer than 50 approved questions, getJSONObject(49)
        // throws.
        for (int i = 0; i < 49; i++) {
            answered.put(page.getJSONObject(i).getString("objectId"));
        }
        rest("PUT", "users/" + user.getObjectId(), new JSONObject().put("respondidas", answered));
        final String pageEnd = page.getJSONObject(49).getJSONObject("aprobacion").getString("iso");

        MainActivity activity = startMain();
        QuestionView question = waitForQuestion(activity, null);
        assertEquals(page.getJSONObject(49).getString("objectId"), shownQuestion(question).getString("objectId"));
        cell(question, true).performClick();

        waitFor("fechaDesde on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject saved = find("_User", new JSONObject().put("objectId", user.getObjectId())).getJSONObject(0);
                // fechaDesde must equal the approval date of the page's last question.
                return saved.has("fechaDesde") && saved.getJSONObject("fechaDesde").getString("iso").equals(pageEnd);
            }
        });
        question.getButtonContinue().performClick();
        String nextDate = shownQuestion(waitForQuestion(activity, question)).getJSONObject("aprobacion").getString("iso");
        // Both ISO strings share one format, so comparing them as text orders them by time; the
        // next question must be approved after the page end.
        assertTrue(nextDate.compareTo(pageEnd) > 0);
    }
}
