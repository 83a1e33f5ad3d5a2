/*
 * Runs a two-step question-suggestion flow inside one fragment container. onCreate shows the
 * question fragment, and goToPossibleAnswers pushes the answer fragment, passing it the question
 * text and the politician list from GameManager. onFormCompleted saves the answer fragment's
 * suggested question through GameManager, then shows either a connection-error dialog or a
 * SuggestQuestionDialog on the UI thread. That dialog's callbacks either finish the activity
 * (opening MainActivity when the user came from login) or pop back to the question.
 * onOptionSelected routes side-menu picks to other activities or stacks a configuration fragment,
 * and the backPressed flag tells onPause whether to force the soft keyboard open.
 */
package com.valrabex.android.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Dialogs.SuggestQuestionDialog;
import com.valrabex.android.Fragments.ConfigurationFragment;
import com.valrabex.android.Fragments.SuggestAnswerFragment;
import com.valrabex.android.Fragments.SuggestQuestionFragment;
import com.valrabex.android.Interfaces.MenuListener;
import com.valrabex.android.Interfaces.SuggestDialogListener;
import com.valrabex.android.Interfaces.UserQuestionListener;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.R;

import java.util.List;

public class SuggestQuestionActivity extends CustomActionBarActivity implements MenuListener, UserQuestionListener, SuggestDialogListener
{
    //VARIABLES
    private List<ParseObject> listPoliticians;
    /**
     * Built once in onCreate as a non-cancelable dialog; shown while a suggestion is saved and
     * dismissed on the UI thread once the save ends.
     */
    private ProgressDialog progressDialog;
    /**
     * Created only after a successful save, and both dialog callbacks dismiss it, so they rely on
     * a save having succeeded first.
     */
    private SuggestQuestionDialog dialog;
    /**
     * Read from the launching intent's "whereICome" extra; onContinuePlayingClicked compares it,
     * ignoring case, with "LoginActivity".
     */
    private String whereICome;
    /**
     * Set to true before each navigation this class starts; onPause forces the keyboard open only
     * while it is still false.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getExtras() must not be null here, so every launching intent has to carry the
        // "whereICome" extra.
        whereICome = getIntent().getExtras().getString("whereICome");
        listPoliticians = GameManager.getInstance().getListPoliticians();
        SuggestQuestionFragment suggestQuestionFragment = new SuggestQuestionFragment();
        // Not stackable only means no slide animation; the question fragment still goes on the
        // back stack, so the depth is 1 while it shows and 2 once the answer fragment is pushed.
        startFragment(suggestQuestionFragment, getString(R.string.fragment_suggest_question), false);
        setProgressDialog();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // A depth below 2 means the answer fragment is not on top, so the question title bar is
        // restored; with the answer fragment showing, the bar set in goToPossibleAnswers is kept.
        if (hasFocus && getSupportFragmentManager().getBackStackEntryCount() < 2)
        {
            setCustomActionBarForSuggestQuestion();
            setShareButtonVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the container content and records the fragment in the back stack under its tag, so
     * it can later be found by that tag and popped; only stackable fragments get the enter and
     * exit animations.
     */
    private void startFragment(Fragment fragment, String fragmentTag, boolean isStackable)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (isStackable)
        {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        }
        transaction.replace(R.id.container_suggestion, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
    }

    private void setCustomActionBarForSuggestQuestion()
    {
        changeLogo(false, "CREAR PREGUNTA");
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.activity_suggest_question;
    }

    @Override
    protected String getWhereIcome()
    {
        return getString(R.string.activity_suggest_question);
    }

    @Override
    protected void hiddeKeyBoard()
    {
        FragmentManager manager = getSupportFragmentManager();
        // Uses the tag given in onCreate, and the cast assumes the question fragment is still
        // attached.
        SuggestQuestionFragment fragment = (SuggestQuestionFragment) manager.findFragmentByTag(getString(R.string.fragment_suggest_question));
        fragment.unfocusText();
    }

    @Override
    public View getShareView()
    {
        return null;
    }

    @Override
    public void onOptionSelected(int option)
    {
        moveMenuDown(false);
        hiddeKeyBoard();
        FragmentManager fm = getSupportFragmentManager();
        switch (option)
        {
            case R.id.menu_txtResponder:
                goToMainActivity();
                break;
            case R.id.menu_txtRanking:
                // The shared `dialogo` covers the statistics load and is dismissed in the
                // continuation whether or not the task failed.
                dialogo.show();
                backPressed = true;
                startStatisticsDialogFragment(getString(R.string.title_activity_suggest_question)).
                        continueWith(new Continuation<List<ParseObject>, Object>() {
                            @Override
                            public Object then(final Task<List<ParseObject>> task) throws Exception {
                                // The continuation may run off the UI thread, so on failure the
                                // error is cast to ParseException and the dialog is shown through
                                // runOnUiThread, only while the app is in the foreground.
                                if (task.isFaulted() || task.isCancelled()) {
                                    final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                                    nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAppOnForeground(getBaseContext())) {
                                                nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                                            }
                                        }
                                    });
                                }
                                dialogo.dismiss();
                                return null;
                            }
                        });
                break;
            case R.id.menu_txtSugerirPregunta:
                int stack = getSupportFragmentManager().getBackStackEntryCount();
                // From the answer fragment this returns to the question. At depth 1 the question
                // is already showing, and it stays.
                if (stack > 1)
                {
                    onBackPressed();
                }
                break;
            case R.id.menu_txtDesafios:
                Intent intent = new Intent(this,AllChallengesActivity.class);
                intent.putExtra("whereICome", getString(R.string.activity_suggest_question));
                startActivity(intent);
                this.onBackPressed();
                this.finish();
                break;
            case R.id.menu_txtConfig:
                // The configuration fragment is not pushed again if it is already on top; for
                // example, with the stack [question, configuration], the top entry's name matches
                // and the case ends.
                if (fm.getBackStackEntryCount()!=0)
                {
                    if (fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equalsIgnoreCase(getString(R.string.fragment_configuration)))
                    {
                        break;
                    }
                }
                ConfigurationFragment configurationFragment = new ConfigurationFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                transaction.replace(R.id.container_suggestion, configurationFragment, getString(R.string.fragment_configuration));
                transaction.addToBackStack(getString(R.string.fragment_configuration));
                // Unlike commit(), this does not throw if the activity has already saved its
                // state.
                transaction.commitAllowingStateLoss();
                break;
            case R.id.menu_txtLogin:
                // The shared game state is cleared before LoginActivity opens and this activity
                // finishes.
                GameManager.getInstance().clear();
                Intent intentLogin = new Intent(this, LoginActivity.class);
                intentLogin.putExtra("whereICome", getString(R.string.activity_suggest_question));
                startActivity(intentLogin);
                finish();
                break;
        }

    }

    @Override
    public void goToPossibleAnswers(String suggestedQuestion)
    {
        backPressed = true;
        SuggestAnswerFragment suggestAnswerFragment = new SuggestAnswerFragment();
        // The answer fragment receives the typed question together with the politician list read
        // in onCreate.
        suggestAnswerFragment.setArguments(suggestedQuestion, listPoliticians);
        startFragment(suggestAnswerFragment, getString(R.string.fragment_suggest_answer), true);
        setCustomActionBarForSuggestAnswer();
    }

    public void setCustomActionBarForSuggestAnswer()
    {
        changeBarIconsForSuggestAnswer();
    }

    @Override
    public void onBackPressed()
    {
        // The superclass pops the top fragment first, so the count is read after the pop; popping
        // from [question, answer] leaves 1 and restores the bar icons, and popping from [question]
        // leaves 0 and finishes instead of showing an empty container.
        super.onBackPressed();
        int stack = getSupportFragmentManager().getBackStackEntryCount();
        if (stack < 1)
        {
            backPressed = true;
            finish();
        } else
        {
            backPressed = true;
            hiddeMenu();
            changeBarIconsOnBackPressedInSuggestAnswer();
        }
    }

    public void onBackPressedFromSuggestAnswer()
    {
        changeBarIconsOnBackPressedInSuggestAnswer();
        onBackPressed();
    }

    public void onFormCompleted()
    {
        // Must run while the answer fragment is attached, because its suggested question is read
        // by tag below.
        progressDialog.show();
        final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
        SuggestAnswerFragment suggestAnswerFragment = (SuggestAnswerFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_suggest_answer));
        final SuggestQuestionActivity activity = this;
        GameManager.getInstance().saveSuggestedQuestion(suggestAnswerFragment.getSuggestedQuestion()).
                continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(final Task<Void> task) throws Exception {
                        // The message is set from the task error before the outcome is known, but
                        // the dialog is only shown on failure.
                        nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());
                        nonConnectionDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Dialogs must be touched on the UI thread, so the outcome is handled in
                        // runOnUiThread and the progress dialog is dismissed on both paths.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (task.isFaulted() || task.isCancelled()) {
                                    if (isAppOnForeground(getBaseContext())) {
                                        nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                                    }
                                } else {
                                    // The activity acts as both the context and the
                                    // SuggestDialogListener that receives the two button
                                    // callbacks.
                                    dialog = new SuggestQuestionDialog(activity, activity);
                                    dialog.show();
                                }
                                progressDialog.dismiss();
                            }
                        });
                        return null;
                    }
                });
    }

    @Override
    public void onContinuePlayingClicked()
    {
        backPressed = true;
        dialog.dismiss();
        // Only a user who came from the login screen is sent on to MainActivity; in every case
        // this activity then finishes and returns to whatever lies beneath it.
        if (whereICome.equalsIgnoreCase("LoginActivity"))
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("whereICome", "SuggestQuestionActivity");
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onSendAnotherQuestionClicked()
    {
        FragmentManager manager = getSupportFragmentManager();
        SuggestAnswerFragment suggestAnswerFragment = (SuggestAnswerFragment) manager.findFragmentByTag(getString(R.string.fragment_suggest_answer));
        FragmentTransaction trans = manager.beginTransaction();
        // The answer fragment is removed explicitly, and popping its back-stack entry then returns
        // the container to the question fragment; popBackStack runs asynchronously.
        trans.remove(suggestAnswerFragment);
        trans.commit();
        manager.popBackStack();
        changeBarIconsOnBackPressedInSuggestAnswer();
        dialog.dismiss();
    }

    private void setProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Espere por favor");
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
    }

    public boolean hiddeMenu()
    {
        return moveMenuDown(false);
    }

    @Override
    protected void onPause()
    {
        // The keyboard is forced open only when the pause was not caused by navigation this class
        // started.
        if (!backPressed)
        {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            backPressed = false;
        }
        super.onPause();
    }

    private void goToMainActivity()
    {
        // As the task root there is nothing beneath to return to, so MainActivity is started with
        // CLEAR_TOP; otherwise back navigation reaches the earlier screen.
        if (isTaskRoot())
        {
            Intent intentMain = new Intent(this, MainActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMain);
            finish();
        } else
        {
            onBackPressed();
        }
    }
}
