/*
 * Runs the login screen: LoginFragment reports the user's choice through the LoginListener
 * callbacks, and each callback starts a Parse login task and hands it to afterLogin. afterLogin
 * chains SplashScreenActivity.loadGameData after a successful login, then on the UI thread either
 * dismisses dialogo and opens the screen picked from whereICome, or shows a NonConnectionDialog.
 * The Facebook and Twitter routes first pass through nameNewUser, which names a newly created user
 * on a background thread. The Facebook task only completes once onActivityResult hands Facebook's
 * result to ParseFacebookUtils.
 */
package com.valrabex.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Fragments.ConfigurationFragment;
import com.valrabex.android.Fragments.LoginFragment;
import com.valrabex.android.Interfaces.LoginListener;
import com.valrabex.android.Interfaces.MenuListener;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Log in with e-mail and password, sign up, continue as a guest, or log in with Facebook or
 * Twitter. After a login the levels and politicians are loaded and the screen named by the
 * "whereICome" extra is opened.
 */
public class LoginActivity extends CustomActionBarActivity implements LoginListener, MenuListener {

    private String whereICome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and used by goToNextScreen; a missing extra is null, which leads to
        // MainActivity.
        whereICome = getIntent().getStringExtra("whereICome");

        // Without a user there is nothing the bar or the menu could lead to yet.
        hideCustomActionBar(ParseUser.getCurrentUser() == null);

        // commitAllowingStateLoss does not throw if the state was already saved, as a plain commit
        // would.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new LoginFragment(), "LoginFragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the share button stays hidden even if another screen showed it.
        setShareButtonVisibility(View.GONE);
    }

    @Override
    protected String getWhereIcome() {
        // goToNextScreen also puts this string into the next screen's "whereICome" extra;
        // LoginTest expects it to be "LoginActivity".
        return getString(R.string.activity_login);
    }

    @Override
    protected void hiddeKeyBoard() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public View getShareView() {
        return findViewById(R.id.screen_login);
    }

    @Override
    public void onParseLogin(String user, String password) {
        // dialogo stays up until afterLogin's continuation dismisses it on success or showError
        // dismisses it on failure.
        dialogo.show();
        // A wrong password faults this task, and showError then shows the server's text, for
        // example "Invalid username/password.".
        afterLogin(ParseUser.logInInBackground(user, password));
    }

    @Override
    public void onParseSignUp(ParseUser user) {
        dialogo.show();
        // The sign-up task yields no value; afterLogin is generic because it never reads the
        // login's result.
        afterLogin(user.signUpInBackground());
    }

    @Override
    public void onGuestLogin() {
        dialogo.show();
        afterLogin(ParseAnonymousUtils.logInInBackground());
    }

    @Override
    public void onFacebookLogin() {
        List<String> permissions = Arrays.asList("public_profile", "email");
        // This opens Facebook's login screen, and its task does not complete until
        // onActivityResult forwards that screen's result.
        afterLogin(nameNewUser(ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions), new Callable<String>() {
            @Override
            public String call() throws Exception {
                // call runs on Task.BACKGROUND_EXECUTOR (see nameNewUser), so the blocking
                // executeAndWait stays off the UI thread.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), null);
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name");
                request.setParameters(parameters);
                GraphResponse response = request.executeAndWait();
                // Throwing here faults the task returned by nameNewUser, so afterLogin shows the
                // error and no screen is opened.
                if (response.getError() != null) {
                    throw response.getError().getException();
                }
                return response.getJSONObject().getString("name");
            }
        }));
    }

    @Override
    public void onTwitterLogin() {
        afterLogin(nameNewUser(ParseTwitterUtils.logInInBackground(this), new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The Twitter account's screen name becomes the new player's name.
                return ParseTwitterUtils.getTwitter().getScreenName();
            }
        }));
    }

    /**
     * A player new to the game takes the name of the social account he came in with; a
     * returning player keeps the name already saved.
     */
    private Task<Void> nameNewUser(Task<ParseUser> login, final Callable<String> nickname) {
        // onSuccessTask skips the continuation when the login failed or was cancelled, so the
        // error passes unchanged to afterLogin.
        return login.onSuccessTask(new Continuation<ParseUser, Task<Void>>() {
            @Override
            public Task<Void> then(Task<ParseUser> task) throws Exception {
                // isNew is true only when this login created the Parse user; an existing user
                // keeps the name already saved.
                if (!task.getResult().isNew()) {
                    return Task.forResult(null);
                }
                // The nickname is fetched only for new users, so no Graph or Twitter call is made
                // for a returning player.
                return GameManager.getInstance().updateUser(nickname.call());
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the task from logInWithReadPermissionsInBackground would never
        // complete.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every login route ends here: after a login the game data is loaded and the next screen
     * opened; a failure of either shows the server's message.
     */
    private <T> void afterLogin(Task<T> login) {
        // A failed login skips loadGameData, so no levels or politicians are loaded for a user who
        // is not logged in.
        login.onSuccessTask(new Continuation<T, Task<List<ParseObject>>>() {
            @Override
            public Task<List<ParseObject>> then(Task<T> task) throws Exception {
                return SplashScreenActivity.loadGameData();
            }
        }).continueWith(new Continuation<List<ParseObject>, Object>() {
            @Override
            public Object then(Task<List<ParseObject>> task) throws Exception {
                if (task.isFaulted() || task.isCancelled()) {
                    // A cancelled task has no error, so showError gets null and the dialog gets a
                    // null message.
                    showError(task.getError());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogo.dismiss();
                            goToNextScreen();
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * CONNECTION_FAILED errors get the dialog's own no-connection text; any other error shows its
     * message text, or null.
     */
    private void showError(final Exception error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogo.dismiss();
                NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                if (error instanceof ParseException && ((ParseException) error).getCode() == ParseException.CONNECTION_FAILED) {
                    nonConnectionDialog.setNonConnectionMessage((ParseException) error);
                } else {
                    nonConnectionDialog.setMessage(error != null ? error.getMessage() : null);
                }
                nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
            }
        });
    }

    private void goToNextScreen() {
        Intent intent;
        // For example, whereICome "CreateQuestionFragment" opens SuggestQuestionActivity,
        // "MakeChalengeFragment" opens AllChallengesActivity, and "TutorialActivity" or null opens
        // MainActivity.
        if ("MenuOptionCreateQuestion".equals(whereICome) || "CreateQuestionFragment".equals(whereICome)) {
            intent = new Intent(this, SuggestQuestionActivity.class);
        } else if ("MakeChalengeFragment".equals(whereICome)) {
            intent = new Intent(this, AllChallengesActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.putExtra("whereICome", getString(R.string.activity_login));
        startActivity(intent);
        // finish removes the login screen, so Back from the next screen does not return to it.
        finish();
    }

    @Override
    public void onOptionSelected(int option) {
        // The menu is closed before any option is acted on.
        moveMenuDown(false);
        if (option == R.id.menu_txtResponder) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (option == R.id.menu_txtRanking) {
            startStatisticsDialogFragment(getString(R.string.activity_login));
        } else if (option == R.id.menu_txtConfig) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.container, new ConfigurationFragment(), getString(R.string.fragment_configuration));
            // Adding to the back stack lets Back bring the login fragment back from the
            // configuration.
            transaction.addToBackStack(getString(R.string.fragment_configuration));
            transaction.commitAllowingStateLoss();
        }
        // Suggesting a question, the challenges and logging in all need the login of this screen.
    }
}
