/*
 * Hosts the challenge screens: a list of current and past challenges, and a single-challenge
 * question screen, each swapped into R.id.container as a fragment. On create it shows the list
 * fragment and fills it through takeAllChallenges; when GameManager holds no politicians yet,
 * loadGameDataAndChallenges loads levels and politicians first. Opening a challenge runs a chain
 * of Bolts tasks (loadDesafioIfNeeded, then loadQuestionbyId) and pushes a ChallengeFragment. An
 * answer is saved by onChallengeAnswerSelected and shown by setToastView, which then calls
 * getNextChallengeQuestion for the same challenge. Continuations may run off the UI thread, so
 * view work is posted with runOnUiThread, and failures show a NonConnectionDialog whose buttons
 * retry or leave.
 */
package com.valrabex.android.Activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Fragments.AllChallengesFragment;
import com.valrabex.android.Fragments.ChallengeFragment;
import com.valrabex.android.Fragments.ConfigurationFragment;
import com.valrabex.android.Interfaces.MenuListener;
import com.valrabex.android.Interfaces.QuestionClickListener;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.R;
import com.valrabex.android.Views.AnswersView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Receives callbacks from the fragments it hosts (answers, menu choices, share image) and holds
 * the challenge lists between loads. Besides its own fields it uses dialogo, releasePlayer,
 * moveMenuDown and bitmapFromView from CustomActionBarActivity.
 */
public class AllChallengesActivity extends CustomActionBarActivity implements QuestionClickListener, MenuListener {
    /**
     * Built once by setProgressDialog and shared by takeAllChallenges and
     * loadGameDataAndChallenges. onChallengeAnswerSelected uses its own local dialog, and the
     * other loads use the inherited dialogo.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled from index 0 of the getUserChallenges result, while historyList takes index 1. The
     * empty lists created here are what onCreate hands to the fragment. takeAllChallenges replaces
     * both references with new lists, so the fragment only sees loaded data through refreshData.
     */
    private List<ParseObject> currentList = new ArrayList<ParseObject>();
    private List<ParseObject> historyList = new ArrayList<ParseObject>();
    private boolean questionAnswered = false;
    /**
     * One entry is picked at random for each correct answer when animation is enabled. With five
     * ids, nextInt(5) gives an index from 0 to 4.
     */
    private int[] imageOkIds = {R.drawable.ok1, R.drawable.ok2, R.drawable.ok3, R.drawable.ok4, R.drawable.ok5};
    /**
     * Same use for wrong answers. With four ids the index runs from 0 to 3.
     */
    private int[] imageWrongIds = {R.drawable.bad1, R.drawable.bad2, R.drawable.bad3, R.drawable.bad4};
    /**
     * While true, onTouchEvent returns false without passing the event to the parent class. It is
     * changed only through setMenuDisabled.
     */
    private boolean menuDisabled = false;


    /**
     * The list fragment is started before any data exists, so it first shows the empty lists and
     * is filled later by refreshData.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before either load below, because both call progressDialog.show() on this
        // field.
        setProgressDialog();
        AllChallengesFragment allChallengesFragment = new AllChallengesFragment();
        // Hands the fragment the two empty lists held by the fields at this point.
        allChallengesFragment.setCustomArguments(historyList, currentList);
        startFragment(allChallengesFragment, getString(R.string.fragment_all_challenges));
        // With politicians already loaded, the challenges are fetched directly. Otherwise levels
        // and politicians are loaded first by loadGameDataAndChallenges, which then calls
        // takeAllChallenges.
        if (GameManager.getInstance().getListPoliticians() != null && GameManager.getInstance().getListPoliticians().size() > 0) {
            takeAllChallenges();
        } else {
            // Crashlytics is set up through Fabric only on this branch, when game data must be
            // loaded from the start.
            Fabric.with(this, new Crashlytics());
            loadGameDataAndChallenges();
        }

    }


    /**
     * Not cancelable, so the user cannot close the spinner. Only the load continuations dismiss
     * it.
     */
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Espere por favor");
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
    }

    /**
     * Loads both challenge lists and pushes them into the list fragment, found by its tag. After a
     * failure the positive button calls this method again and the negative one finishes the
     * activity. A "desafioId" intent extra is turned into a placeholder ParseObject of class
     * "IdDesafio" that has only its objectId set. getNextChallengeQuestion, through
     * loadDesafioIfNeeded, recognises that class and loads the full challenge before its question.
     */
    public void takeAllChallenges() {
        progressDialog.show();
        final Task<List<List<ParseObject>>> request = GameManager.getInstance().getUserChallenges();
        request.continueWith(new Continuation<List<List<ParseObject>>, Object>() {
            @Override
            public Object then(Task<List<List<ParseObject>>> task) throws Exception {
                if (!task.isFaulted() && !task.isCancelled()) {
                    // The result is two lists, read by position: index 0 is current and index 1 is
                    // history.
                    List<List<ParseObject>> listas = task.getResult();
                    currentList = listas.get(0);
                    historyList = listas.get(1);

                    // The fragment is looked up on the UI thread: the transaction that adds it in
                    // onCreate may not have run yet when a fast answer arrives.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final FragmentManager fm = getSupportFragmentManager();
                            final AllChallengesFragment fragment = (AllChallengesFragment) fm.findFragmentByTag(getString(R.string.fragment_all_challenges));
                            if (fragment != null) {
                                fragment.refreshData(historyList, currentList);
                                String desafioId = getIntent().getStringExtra("desafioId");
                                if (desafioId != null) {
                                    ParseObject idDesafio = new ParseObject("IdDesafio");
                                    idDesafio.setObjectId(desafioId);
                                    // The extra is removed before the question loads, so a later
                                    // call here, such as the reload after a failed next question,
                                    // does not reopen the same challenge.
                                    getIntent().removeExtra("desafioId");
                                    getNextChallengeQuestion(idDesafio, false);
                                }
                            }
                        }
                    });
                } else {
                    final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                    nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());
                    nonConnectionDialog.setNegativeButton(new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    nonConnectionDialog.setPositiveButton(new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takeAllChallenges();
                        }
                    });
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // When the app is not in the foreground the dialog is never shown. The
                            // error is dropped and only the spinner below is dismissed.
                            if (isAppOnForeground(getBaseContext()))
                                nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                        }
                    });
                }
                // Runs on both branches, so the spinner closes whether the load worked or failed.
                progressDialog.dismiss();
                return null;
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_all_challenges;
    }

    @Override
    protected String getWhereIcome() {
        return getString(R.string.activity_all_challenges);
    }

    @Override
    protected void hiddeKeyBoard() {

    }

    @Override
    public View getShareView() {
        return findViewById(R.id.screen_challenge);
    }


    /**
     * Chains four loads with onSuccessTask. loadDesafio gives a map whose "desafio" value is the
     * challenge id; loadPreguntaDesafio gives a map with "questionId"; loadQuestionbyId gives the
     * question; and loadChallenge gives the challenge object. A failing step skips the rest and
     * its error reaches the final continueWith. On failure the positive button either just closes
     * the dialog or restarts the chain from loadDesafio, depending on the error code.
     */
    public void startChallengeFragment() {
        dialogo.show();
        // One-element arrays let the anonymous continuations write values that later steps read.
        // Captured locals must be final and cannot be reassigned.
        final String[] desafioId = new String[]{""};
        final ParseObject[] currentQuestion = new ParseObject[1];
        Task<HashMap<String, Object>> task = GameManager.getInstance().loadDesafio();
        task.onSuccessTask(new Continuation<HashMap<String, Object>, Task<HashMap<String , Object>>>() {
            @Override
            public Task<HashMap<String, Object>> then(Task<HashMap<String, Object>> task) throws Exception {
                // The id is taken as text from the map and kept, because the third step needs it
                // again for loadChallenge.
                desafioId[0] = task.getResult().get("desafio").toString();
                return GameManager.getInstance().loadPreguntaDesafio(desafioId[0]);
            }
        }).onSuccessTask(new Continuation<HashMap<String, Object>, Task<ParseObject>>() {
            @Override
            public Task<ParseObject> then(Task<HashMap<String, Object>> task) throws Exception {
                String questionId = task.getResult().get("questionId").toString();
                return GameManager.getInstance().loadQuestionbyId(questionId);
            }
        }).onSuccessTask(new Continuation<ParseObject, Task<ParseObject>>() {
            @Override
            public Task<ParseObject> then(Task<ParseObject> task) throws Exception {
                // The question is kept here because this step's task only carries forward the
                // challenge from loadChallenge.
                currentQuestion[0] = task.getResult();
                return GameManager.getInstance().loadChallenge(desafioId[0]);
            }
        }).continueWith(new Continuation<ParseObject, Object>() {
            @Override
            public Object then(final Task<ParseObject> task) throws Exception {
                if (!task.isCancelled() && !task.isFaulted()) {
                    // The politicians are picked for the question saved in the third step, while
                    // task.getResult() supplies the challenge object.
                    List<ParseObject> listPoliticians = GameManager.getInstance().getPoliticiansForQuestion(currentQuestion[0]);
                    ChallengeFragment challengeFragment = new ChallengeFragment();
                    challengeFragment.setArguments(listPoliticians, currentQuestion[0], task.getResult());
                    startFragment(challengeFragment, getString(R.string.fragment_desafios));
                } else {
                    final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                    nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());
                    // For OBJECT_NOT_FOUND the generic connection message is replaced with
                    // "No es tu turno.".
                    if (((ParseException) task.getError()).getCode() == ParseException.OBJECT_NOT_FOUND) {
                        nonConnectionDialog.setMessage("No es tu turno.");
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (isAppOnForeground(getBaseContext())) {
                                nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                            }
                            ParseException exception = (ParseException) task.getError();
                            // For SCRIPT_ERROR and OBJECT_NOT_FOUND the positive button only closes
                            // the dialog. Any other error retries the whole chain from loadDesafio.
                            if (exception != null && (exception.getCode() == ParseException.SCRIPT_ERROR || exception.getCode() == ParseException.OBJECT_NOT_FOUND))
                                nonConnectionDialog.setPositiveButton(new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            else {
                                nonConnectionDialog.setPositiveButton(new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startChallengeFragment();
                                    }
                                });
                            }
                        }
                    });

                }
                // Runs on both branches, so dialogo closes once the chain has ended in any state.
                dialogo.dismiss();
                return null;
            }
        });

    }

    /**
     * Loads the next question of a challenge and pushes a new ChallengeFragment. The challenge can
     * be a full object or an "IdDesafio" placeholder, because loadDesafioIfNeeded handles both.
     * comeFromQuestion is true when called after an answer from setToastView, and false from the
     * intent extra in takeAllChallenges. It decides what a failure does: true backs out of the
     * question screen and reloads the lists, while false shows a dialog.
     */
    public void getNextChallengeQuestion(final ParseObject desafioId, final boolean comeFromQuestion) {
        // Held in an array so loadDesafioIfNeeded can swap the placeholder for the loaded
        // challenge. Later steps and retries then use the full object.
        final ParseObject[] desafio = new ParseObject[]{desafioId};
        final ParseObject[] currentQuestion = new ParseObject[1];
        dialogo.show();
        loadDesafioIfNeeded(desafio)
                .onSuccessTask(new Continuation<HashMap<String, Object>, Task<ParseObject>>() {
                    @Override
                    public Task<ParseObject> then(Task<HashMap<String, Object>> task) throws Exception {
                        String questionId = task.getResult().get("questionId").toString();
                        return GameManager.getInstance().loadQuestionbyId(questionId);
                    }
                })
                .continueWith(new Continuation<ParseObject, Object>() {
                    @Override
                    public Object then(final Task<ParseObject> task) throws Exception {
                        if (!task.isCancelled() && !task.isFaulted()) {
                            currentQuestion[0] = task.getResult();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Fragment work is posted to the UI thread because this
                                    // continuation has no executor of its own.
                                    List<ParseObject> listPoliticians = GameManager.getInstance().getPoliticiansForQuestion(currentQuestion[0]);
                                    ChallengeFragment challengeFragment = new ChallengeFragment();
                                    challengeFragment.setArguments(listPoliticians, currentQuestion[0], desafio[0]);
                                    startFragment(challengeFragment, getString(R.string.fragment_desafios));
                                }
                            });
                        } else {
                            final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                            nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Coming from a question, onBackPressed pops the
                                    // ChallengeFragment and takeAllChallenges refreshes both
                                    // lists. No dialog is shown on this path.
                                    if (comeFromQuestion) {
                                        onBackPressed();
                                        takeAllChallenges();
                                    } else {
                                        nonConnectionDialog.setNegativeButton(new OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // OBJECT_NOT_FOUND shows no dialog on this path.
                                        if (isAppOnForeground(getBaseContext()) && ((ParseException) task.getError()).getCode() != ParseException.OBJECT_NOT_FOUND)
                                            nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                                        // SCRIPT_ERROR only closes the dialog. Other errors retry with
                                        // desafio[0] and the same comeFromQuestion.
                                        if (((ParseException) task.getError()).getCode() == ParseException.SCRIPT_ERROR) {
                                            nonConnectionDialog.setPositiveButton(new OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else {
                                            nonConnectionDialog.setPositiveButton(new OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The retry passes desafio[0]. If loadChallenge had
                                                    // already succeeded, that is the full challenge, so
                                                    // the challenge is not loaded again.
                                                    getNextChallengeQuestion(desafio[0], comeFromQuestion);
                                                }
                                            });
                                        }
                                    }

                                }
                            });


                        }
                        // Runs on both branches, so dialogo closes whatever the outcome.
                        dialogo.dismiss();
                        return null;
                    }
                });
    }

    /**
     * Returns the task for the challenge's current question map, which holds "questionId". If the
     * object is an "IdDesafio" placeholder (compared ignoring case), the challenge is first loaded
     * by its objectId and written into desafio[0]. loadPreguntaDesafio then uses the loaded
     * object's id. Any other class goes straight to loadPreguntaDesafio with the given object's
     * id.
     */
    private Task<HashMap<String,Object>> loadDesafioIfNeeded (final ParseObject[] desafio){
        if(desafio[0].getClassName().equalsIgnoreCase("IdDesafio")){
          return GameManager.getInstance().loadChallenge(desafio[0].getObjectId()).onSuccessTask(new Continuation<ParseObject, Task<HashMap<String, Object>>>() {
                @Override
                public Task<HashMap<String, Object>> then(Task<ParseObject> task) throws Exception {
                    desafio[0] = task.getResult();
                    return  GameManager.getInstance().loadPreguntaDesafio(desafio[0].getObjectId());
                }
            });
        }else{
            return GameManager.getInstance().loadPreguntaDesafio(desafio[0].getObjectId());
        }
    }

    /**
     * Replaces whatever is in R.id.container and records the change on the back stack under the
     * same tag. The tag also names the entry, which onOptionSelected reads to check the top entry.
     * The fragment can be found again with findFragmentByTag.
     */
    public void startFragment(Fragment fragment, String tag) {

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        ft.replace(R.id.container, fragment, tag);

        // Each call adds one back stack entry. onBackPressed reads the count: the list fragment
        // from onCreate alone gives a count of 1.
        ft.addToBackStack(tag);
        // Allowing state loss lets this run from async callbacks after onSaveInstanceState without
        // throwing IllegalStateException. The transaction may then not be restored with the saved
        // state.
        ft.commitAllowingStateLoss();
    }


    /**
     * Returns true when a running process with this package's name has IMPORTANCE_FOREGROUND. It
     * returns false when the system returns no process list or no such entry exists. Callers use
     * it to decide whether to show error dialogs.
     */
    @Override
    protected boolean isAppOnForeground(Context context) {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {

            final String packageName = context.getPackageName();
            // Application foreground or active

            for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only the process whose name equals this package counts.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    isInForeground = true;
                    break;

                }
            }

        }
        return isInForeground;
    }

    /**
     * Closes the menu first with moveMenuDown(false), then acts on the chosen item id. Ids with no
     * case do nothing beyond closing the menu.
     */
    @Override
    public void onOptionSelected(int preference) {
        moveMenuDown(false);
        FragmentManager fm = getSupportFragmentManager();
        switch (preference) {
            case R.id.menu_txtResponder:
                goToMainActivity();
                break;

            case R.id.menu_txtRanking:
                // dialogo stays up until the statistics task ends. Only a failure or cancellation
                // shows the connection dialog.
                dialogo.show();
                startStatisticsDialogFragment(getString(R.string.title_activity_all_challenges))
                        .continueWith(new Continuation<List<ParseObject>, Object>() {
                            @Override
                            public Object then(final Task<List<ParseObject>> task) throws Exception {
                                if(task.isFaulted() || task.isCancelled()){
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
                Intent i = new Intent(this, SuggestQuestionActivity.class);
                i.putExtra("whereICome", getString(R.string.activity_all_challenges));
                startActivity(i);
                // This activity is finished after the new one starts, so returning from it does
                // not come back here.
                finish();

                break;
            case R.id.menu_txtDesafios:
                // With a stack of list and question (count 2), the question is popped and the list
                // returns. With only the list (count 1), onBackPressed asks to leave if this is
                // the task root, or else finishes.
                if (getSupportFragmentManager().getBackStackEntryCount() >= 1)
                    onBackPressed();
                break;
            case R.id.menu_txtConfig:
                // Configuration is pushed only when the back stack is empty or its top entry is
                // not already configuration.
                if (fm.getBackStackEntryCount() == 0 || !fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equalsIgnoreCase(getString(R.string.fragment_configuration))) {
                    ConfigurationFragment config = new ConfigurationFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    ft.replace(R.id.container, config, getString(R.string.fragment_configuration));
                    ft.addToBackStack(getString(R.string.fragment_configuration));
                    ft.commitAllowingStateLoss();
                }
                break;
            case R.id.menu_txtLogin:
                // GameManager state is cleared before the login screen opens, and this activity is
                // finished.
                GameManager.getInstance().clear();
                Intent intentLogin = new Intent(this, LoginActivity.class);
                intentLogin.putExtra("whereICome", getString(R.string.activity_all_challenges));
                startActivity(intentLogin);
                finish();
                break;
        }
    }

    /**
     * As task root there is no activity below to return to, so MainActivity is started with
     * FLAG_ACTIVITY_CLEAR_TOP and this one finishes. Otherwise it goes through onBackPressed,
     * which leaves only when a single back stack entry remains.
     */
    private void goToMainActivity() {
        if (this.isTaskRoot()) {
            Intent intentNoti = new Intent(this, MainActivity.class);
            intentNoti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentNoti);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * A count of 1 means only the first fragment is on the stack. As task root a confirmation
     * dialog is shown; otherwise the activity finishes and returns to its caller. Any other count
     * uses the default behaviour, which pops one fragment when there is one.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 1) {
            if (this.isTaskRoot()) {
                showLeavingDialog();
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The positive button ("Aceptar") finishes the activity and the negative one ("Cancelar") only
     * closes the dialog.
     */
    private void showLeavingDialog() {
        OnClickListener dialogClickListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setTitle("Intratables")
                .setMessage("Desea salir?\n")
                .setPositiveButton("Aceptar",
                        dialogClickListener)
                .setNegativeButton("Cancelar",
                        dialogClickListener).show();
    }

    public void setCustomActionBarForChallenges() {

        changeLogo(false, "DESAFÍOS");

    }

    /**
     * Left empty, as on this screen answers arrive through onChallengeAnswerSelected.
     */
    @Override
    public void onContinueClicked() {

    }

    @Override
    public void onAnswerSelected(boolean isCorrect, final long time) {


    }


    /**
     * Saves the answer, then on the UI thread either reveals the solution or shows the connection
     * dialog. On success the ChallengeFragment is found by its fragment_desafios tag, showSolution
     * marks the chosen answer, and setToastView gives feedback and schedules the next question. On
     * failure the positive button repeats this whole method with the same arguments and the
     * negative one calls onBackPressed.
     */
    @Override
    public void onChallengeAnswerSelected(final boolean isCorrect, final long time, final ParseObject challenge, final ParseObject currentQuestion, final AnswersView answerView) {
        // A local dialog is used, separate from the progressDialog field, so it does not affect
        // the list loading spinner.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
        // The custom layout is set after show() because a ProgressDialog builds its own content
        // the first time it is shown, which would replace a layout set earlier.
        progressDialog.setContentView(R.layout.progress_dialog);
        // Clearing FLAG_DIM_BEHIND keeps the question screen behind the spinner at full
        // brightness.
        progressDialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        GameManager.getInstance().saveAnswerFromUserChallenge(isCorrect, time, challenge, currentQuestion)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(final Task<Void> task) throws Exception {
                        // The dialog and its buttons are built after every save, but only the
                        // failure branch shows it.
                        final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                        nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());
                        nonConnectionDialog.setPositiveButton(new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onChallengeAnswerSelected(isCorrect, time, challenge, currentQuestion, answerView);
                            }
                        });

                        nonConnectionDialog.setNegativeButton(new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!task.isFaulted() && !task.isCancelled()) {
                                    progressDialog.dismiss();
                                    final FragmentManager fm = getSupportFragmentManager();
                                    final ChallengeFragment challengeFragment = (ChallengeFragment) fm.findFragmentByTag(getString(R.string.fragment_desafios));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            challengeFragment.showSolution(isCorrect, answerView);
                                            setToastView(isCorrect, challenge);
                                        }
                                    });

                                } else {
                                    if (isAppOnForeground(getBaseContext())) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                                            }
                                        });
                                    }
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        return null;
                    }
                });

    }

    /**
     * Gives feedback for one answer and schedules the next question. The animation and sound
     * preferences mean "disabled" when true and default to false. With both disabled there is no
     * toast, and getNextChallengeQuestion runs after 500 ms. Otherwise the toast shows, is
     * cancelled at 1000 ms, and the next question loads at 1400 ms, 400 ms after the toast is
     * gone. With only animation disabled the toast still shows, but with the layout's own image.
     */
    private void setToastView(boolean isCorrect, final ParseObject challenge) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_emoticon,
                null);
        // Points the volume keys at the music stream, which the MediaPlayer sounds below use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean disableAnimation = preferences.getBoolean(getString(R.string.animation), false);
        boolean disableSound = preferences.getBoolean(getString(R.string.sound), false);
        questionAnswered = true;

        if (isCorrect) {
            ImageView toastImage = (ImageView) layout
                    .findViewById(R.id.toast_image);
            if (!disableAnimation) {
                Random myRandom = new Random();
                int indexOk = myRandom.nextInt(imageOkIds.length);
                int id = imageOkIds[indexOk];
                toastImage.setImageResource(id);
            }
            if (!disableSound) {
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.win);
                // The inherited releasePlayer listener runs when playback ends. Each answer
                // creates a new player.
                mediaPlayer.setOnCompletionListener(releasePlayer);
                mediaPlayer.start();
            }


        } else {
            if (!disableAnimation) {
                ImageView toastImage = (ImageView) layout
                        .findViewById(R.id.toast_image);
                Random myRandom = new Random();
                int indexBad = myRandom.nextInt(imageWrongIds.length);
                int id = imageWrongIds[indexBad];
                toastImage.setImageResource(id);
            }
            if (!disableSound) {
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.loose);
                mediaPlayer.setOnCompletionListener(releasePlayer);
                mediaPlayer.start();
            }

        }
        if (disableAnimation && disableSound) {
            // A Handler with no Looper argument binds to the calling thread. Here that is the UI
            // thread, since setToastView runs from runOnUiThread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // comeFromQuestion is true, so if the next question fails to load,
                    // getNextChallengeQuestion pops the question screen and reloads the lists.
                    getNextChallengeQuestion(challenge, true);
                }
            }, 500);

        } else {
            final Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);

            toast.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1000);
            Handler handler2 = new Handler();
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNextChallengeQuestion(challenge, true);
                }
            }, 1400);


        }


    }

    @Override
    public void saveSolutionImage() {
        bitmapFromView();
    }


    @Override
    public boolean hiddeMenu() {
        return moveMenuDown(false);
    }

    /**
     * Returning false leaves the event unconsumed, so while the menu is disabled touches on the
     * activity do nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (menuDisabled) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setMenuDisabled(boolean disabled) {
        menuDisabled = disabled;
    }

    /**
     * Loads levels, then enabled politicians, then calls takeAllChallenges. The last continuation
     * runs on Task.UI_THREAD_EXECUTOR, so it can touch dialogs and fragments directly. The
     * positive button restarts this whole chain, and the negative one ends the app's process.
     */
    private void loadGameDataAndChallenges() {
        progressDialog.show();
        Task<List<ParseObject>> levelsTask = GameManager.getInstance().loadLevels();
        levelsTask.onSuccessTask(new Continuation<List<ParseObject>, Task<List<ParseObject>>>() {
            @Override
            public Task<List<ParseObject>> then(Task<List<ParseObject>> listTask) throws Exception {
                return GameManager.getInstance().loadEnabledPoliticians();
            }
        }).continueWith(new Continuation<List<ParseObject>, Object>() {
            @Override
            public Object then(Task<List<ParseObject>> listTask) throws Exception {
                if (!listTask.isFaulted() && !listTask.isCancelled()) {
                    takeAllChallenges();
                } else {
                    final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                    // A CONNECTION_FAILED code gets an offline message that offers a retry. Every
                    // other error gets a generic retry message.
                    if (((ParseException) listTask.getError()).getCode() == ParseException.CONNECTION_FAILED) {
                        nonConnectionDialog.setMessage("La conexión a Internet parece estar desactivada. \n ¿Desea reintentar?");
                    } else {
                        nonConnectionDialog.setMessage("Se produjo un error inesperado. Por favor reintente.");
                    }
                    nonConnectionDialog.setPositiveButton(new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadGameDataAndChallenges();
                            dialog.dismiss();
                        }
                    });
                    nonConnectionDialog.setNegativeButton(new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Killing its own process ends the whole app, not just this activity.
                            int id = Process.myPid();
                            Process.killProcess(id);
                        }
                    });
                    // Allowing state loss, as a load may end while the screen is stopped.
                    getSupportFragmentManager().beginTransaction().add(nonConnectionDialog, "Dialog").commitAllowingStateLoss();
                    // Set after the add, so the dialog cannot be dismissed without choosing a
                    // button.
                    nonConnectionDialog.setCancelable(false);
                }
                progressDialog.dismiss();
                // The task is returned as the continuation's result, though nothing in this file
                // reads it.
                return listTask;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


}
