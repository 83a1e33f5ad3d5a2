package com.valrabex.android;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import bolts.Task;

import com.parse.ParseTestReset;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Managers.GameManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the server's answers while the main looper runs, and the
 * parse-server stand-in's REST API with the master key, to set and read data there.
 */
public abstract class TestSupport {

    private static final String SERVER = "http://127.0.0.1:1337/parse/";

    @After
    public void resetStatics() {
        GameManager.getInstance().clear();
        ParseTestReset.reset();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
