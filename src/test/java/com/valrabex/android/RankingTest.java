/*
 * Robolectric tests of the ranking dialog opened from the menu. With three politicians and no tie
 * it shows the top three with their counts and percentages, the score and level, and can be
 * shared; otherwise a toast explains why. Each test first calls player, which loads the enabled
 * politicians into the politicians field and signs up a user. statistic then writes Estadistica
 * rows through the REST helper, picking politicians by their index in that list.
 */
package com.valrabex.android;

import android.content.Intent;
import android.widget.TextView;

import com.parse.ParseUser;
import com.valrabex.android.Activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingTest extends TestSupport {

    /**
     * Filled by player and read by statistic, so player must run before any statistic call.
     */
    private JSONArray politicians;

    /**
     * The cast to double avoids integer division: 4 right and 1 wrong give 0.8, not 0; with both
     * counts 0 the ratio is NaN.
     */
    private void statistic(ParseUser user, int politician, int right, int wrong) throws Exception {
        rest("POST", "classes/Estadistica", new JSONObject()
                .put("usuario", pointer("_User", user.getObjectId()))
                .put("candidato", pointer("Candidato", politicians.getJSONObject(politician).getString("objectId")))
                .put("respuestasCorrectas", right).put("respuestasIncorrectas", wrong)
                .put("respuestasTotales", right + wrong).put("porcentajeCorrectas", (double) right / (right + wrong))
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))));
    }

    private ParseUser player() throws Exception {
        // Politicians filtered on habilitado come sorted by apellido, so indices 0, 1 and 2 name
        // the same rows throughout a test.
        politicians = rest("GET", "classes/Candidato?order=apellido&where=%7B%22habilitado%22%3Atrue%7D", null).getJSONArray("results");
        return signUp("Rosa");
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void toast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // getTextOfLatestToast sees only the newest toast, so the wait passes once the
                // expected text is the last one shown.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void rankingShowsTheTopThreeScoreAndLevelAndShares() throws Exception {
        ParseUser user = player();
        // Ratios 0.8, 0.25 and 0.5 rank politicians 0, 2 and 1 first to third, so place two shows
        // 3 right and place three shows 3 wrong and 25 percent.
        statistic(user, 0, 4, 1);
        statistic(user, 1, 1, 3);
        statistic(user, 2, 3, 3);
        JSONObject concejal = find("Nivel", new JSONObject().put("nombre", "Concejal")).getJSONObject(0);
        rest("PUT", "users/" + user.getObjectId(), new JSONObject().put("puntos", 40)
                .put("nivel", pointer("Nivel", concejal.getString("objectId"))));

        final MainActivity activity = startMain();
        menu(activity, R.id.menu_txtRanking);
        // The dialog fills in the background, so the wait holds until its fragment and the third
        // row exist.
        waitFor("the ranking", new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("StatisticsDialogFragment") != null
                        && activity.findViewById(R.id.textView_dialogPolitician3) != null;
            }
        });

        JSONObject best = politicians.getJSONObject(0);
        assertEquals(best.getString("nombre") + " " + best.getString("apellido"), text(activity, R.id.texView_dialogBestKnown));
        assertEquals("80 %", text(activity, R.id.textView_dialogPercent1));
        assertEquals("3 Correctas", text(activity, R.id.textView_dialogCorrectas2));
        assertEquals("3 Incorrectas", text(activity, R.id.textView_dialogIncorrectas3));
        assertEquals("25 %", text(activity, R.id.textView_dialogPercent3));
        assertEquals("Puntaje: 40 puntos!", text(activity, R.id.textView_user_score));
        assertEquals("Nivel: CONCEJAL", text(activity, R.id.textView_user_level));
        assertEquals("(20 puntos para Diputado)", text(activity, R.id.textView_score_to));

        activity.findViewById(R.id.imageView_share_statistics).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
    }

    @Test
    public void rankingNeedsThreePoliticiansAndNoTie() throws Exception {
        ParseUser user = player();
        // Two politicians are too few for a ranking; adding politician 2 at 2 of 4 ties it with
        // politician 0 at 0.5, below politician 1 at 0.75, which brings the tie toast.
        statistic(user, 0, 2, 2);
        statistic(user, 1, 3, 1);
        MainActivity activity = startMain();

        menu(activity, R.id.menu_txtRanking);
        toast("Debes responder más preguntas para tener un ranking disponible.");

        statistic(user, 2, 2, 2);
        menu(activity, R.id.menu_txtRanking);
        toast("Tenemos un empate, debes responder más preguntas para desempatar.");
    }
}
