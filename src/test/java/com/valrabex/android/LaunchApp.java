/*
 * Builds each activity named by the previous one's started intent, beginning with the package's
 * launch intent, and waits for each to start another. A screen that starts nothing within
 * waitFor's limit ends the walk, and the visible texts of that last screen are collected
 * depth-first and printed.
 */
package com.valrabex.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does, in Robolectric against the server stand-in, follows
 * the screens it opens by itself and prints the screen it reaches with the texts it shows. Not
 * part of the test suite (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends TestSupport {

    /**
     * An invisible view is skipped together with all its children; empty texts are left out.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launch() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        Activity screen = null;
        while (intent != null) {
            // The started intent names its activity class, which is loaded by name and then built
            // by Robolectric.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(next, intent).setup().get();
            final Activity current = screen;
            try {
                waitFor("the next screen", new Callable<Boolean>() {
                    public Boolean call() {
                        return shadowOf(current).peekNextStartedActivity() != null;
                    }
                });
            } catch (AssertionError stays) {
                break;
            }
            // getNextStartedActivity also takes the intent off the shadow's queue, so each screen
            // is followed once.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        List<String> shown = new ArrayList<String>();
        texts(screen.getWindow().getDecorView(), shown);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.println("It shows: " + shown);
    }
}
