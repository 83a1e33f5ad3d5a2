package com.valrabex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bolts.Task;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Activities.SplashScreenActivity;
import com.valrabex.android.Views.AnswersView;
import com.valrabex.android.Views.QuestionView;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Managers.GameManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the server's answers while the main looper runs, and the
 * parse-server stand-in's REST API with the master key, to set and read data there.
 */
public abstract class TestSupport {

    private static final String SERVER = "http://127.0.0.1:1337/parse/";

    @Before
    public void hostMedia() {
        // The host plays the answer sounds: a short clip for any sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
    }

    @After
    public void resetStatics() throws Exception {
        ParseTestReset.reset();
        // Each test starts like a new process: no game data loaded yet.
        Field instance = GameManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for at most 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("Timed out waiting for " + what);
    }

    /** Blocks until a Parse call ends; its failure fails the test. */
    public static <T> T await(Task<T> task) throws Exception {
        task.waitForCompletion();
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    /** A new player with an e-mail login, logged in. */
    public static ParseUser signUp(String nombre) throws Exception {
        ParseUser user = new ParseUser();
        String email = "player" + System.nanoTime() + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secreta");
        user.put("nombre", nombre);
        await(user.signUpInBackground());
        return user;
    }

    /** Opens the questions as the launcher does: the game data first, then MainActivity. */
    public static MainActivity startMain() throws Exception {
        await(SplashScreenActivity.loadGameData());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForQuestion(activity, null);
        return activity;
    }

    /** Waits for a question screen other than the given one and returns its view. */
    public static QuestionView waitForQuestion(final FragmentActivity activity, final View previous) throws Exception {
        final String tag = activity.getString(activity instanceof MainActivity ? R.string.fragment_questions : R.string.fragment_desafios);
        waitFor("a question", new Callable<Boolean>() {
            public Boolean call() {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                return fragment != null && fragment.isResumed() && fragment.getView() != previous;
            }
        });
        return (QuestionView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The answer cells of a question screen. */
    public static List<AnswersView> cells(QuestionView question) {
        List<AnswersView> cells = new ArrayList<AnswersView>();
        LinearLayout rows = question.getPossibleAnswers();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.add((AnswersView) row.getChildAt(j));
            }
        }
        return cells;
    }

    /** The shown question as the server has it, with its politician. */
    public static JSONObject shownQuestion(QuestionView question) throws Exception {
        JSONObject where = new JSONObject().put("texto", question.getTextViewQuestion().getText().toString());
        return rest("GET", "classes/Pregunta?include=candidato&where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
    }

    /** Answers the shown question and waits for the continue button. */
    public static void answer(final QuestionView question, boolean right) throws Exception {
        cell(question, right).performClick();
        waitFor("the continue button", new Callable<Boolean>() {
            public Boolean call() {
                return question.getButtonContinue().getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The cell of the right (or a wrong) politician for the shown question. */
    public static AnswersView cell(QuestionView question, boolean right) throws Exception {
        JSONObject candidato = shownQuestion(question).getJSONObject("candidato");
        String name = candidato.getString("nombre") + " " + candidato.getString("apellido");
        for (AnswersView cell : cells(question)) {
            if (cell.getTextView().getText().toString().equals(name) == right) {
                return cell;
            }
        }
        throw new AssertionError("no such cell");
    }

    /** Taps an entry of the drop-down menu, as a person would once it is open. */
    public static void menu(FragmentActivity activity, int entry) {
        activity.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back asks "Desea salir?" and Aceptar closes the screen. */
    public static void leaveWithBack(FragmentActivity activity) {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desea salir?\n", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The message of the NonConnectionDialog a screen shows. */
    public static String dialogMessage(FragmentActivity activity) {
        NonConnectionDialog dialog = (NonConnectionDialog) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "intratables");
        connection.setRequestProperty("X-Parse-Master-Key", "intratables-master");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    /** The rows of a class matching a REST "where" clause. */
    public static JSONArray find(String className, JSONObject where) throws Exception {
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }
}
