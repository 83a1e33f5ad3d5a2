/*
 * Decides where the app starts: without a current Parse user it opens TutorialActivity, otherwise
 * it loads the game data and opens MainActivity. loadGameData is static and public so that
 * LoginActivity reuses the same load chain after a login. When loading fails, a
 * NonConnectionDialog offers a retry that runs the whole chain again from the levels.
 */
package com.valrabex.android.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.R;

import java.util.List;

/**
 * The launcher. Without a current user it opens the tutorial; with one it loads the levels and
 * the politicians and then opens the questions.
 */
public class SplashScreenActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // getCurrentUser is null when nobody has logged in yet, including anonymous guests.
        if (ParseUser.getCurrentUser() == null) {
            Intent intent = new Intent(this, TutorialActivity.class);
            // Tells the tutorial that the app started without a user.
            intent.putExtra("whereICome", getString(R.string.activity_splash_non_user));
            startActivity(intent);
            // finish takes the splash screen off the back stack.
            finish();
        } else {
            loadAndStartMain();
        }
    }

    /**
     * Levels first, then the enabled politicians: every screen after this one needs both.
     */
    public static Task<List<ParseObject>> loadGameData() {
        // onSuccessTask loads the politicians only after the levels loaded; a failure in
        // loadLevels skips the second load, and the returned task yields the politicians' list.
        return GameManager.getInstance().loadLevels().onSuccessTask(new Continuation<List<ParseObject>, Task<List<ParseObject>>>() {
            @Override
            public Task<List<ParseObject>> then(Task<List<ParseObject>> task) throws Exception {
                return GameManager.getInstance().loadEnabledPoliticians();
            }
        });
    }

    private void loadAndStartMain() {
        // continueWith runs for both outcomes, and the work is posted to the UI thread before any
        // screen is started or dialog shown.
        loadGameData().continueWith(new Continuation<List<ParseObject>, Object>() {
            @Override
            public Object then(final Task<List<ParseObject>> task) throws Exception {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!task.isFaulted() && !task.isCancelled()) {
                            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                            finish();
                        } else {
                            NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                            nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());
                            nonConnectionDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Each retry starts again from loadLevels, and a failed retry
                                    // shows a new dialog.
                                    loadAndStartMain();
                                }
                            });
                            nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                        }
                    }
                });
                return null;
            }
        });
    }
}
