/*
 * Runs the main quiz screen: it loads a question into the container, records each answer and,
 * after every fifth continue, shows a level-up screen or a random transition in place of the next
 * question. The statisticsBeginIn countdown, the stored level name and the questionAnswered and
 * firstTime flags are shared between the answer, continue and menu callbacks and decide which
 * screen comes next. Network work goes through GameManager as Bolts tasks. Their continuations may
 * run off the UI thread, so dialogs and fragment changes are posted with runOnUiThread. Error
 * dialogs either retry the load or re-enable the continue button so play can go on.
 */
package com.valrabex.android.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valrabex.android.Dialogs.NonConnectionDialog;
import com.valrabex.android.Fragments.ConfigurationFragment;
import com.valrabex.android.Fragments.CreateQuestionFragment;
import com.valrabex.android.Fragments.LevelUpFragment;
import com.valrabex.android.Fragments.MakeChalengeFragment;
import com.valrabex.android.Fragments.QuestionsFragment;
import com.valrabex.android.Interfaces.MenuListener;
import com.valrabex.android.Interfaces.QuestionClickListener;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.R;
import com.valrabex.android.Views.AnswersView;
import com.valrabex.android.Views.QuestionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends CustomActionBarActivity implements QuestionClickListener,
        MenuListener {
    /**
     * Number of continue presses per cycle: the countdown starts here, and when it reaches zero it
     * is reset to this value and a transition runs instead of a question.
     */
    private static final int STATISTICS_START = 5;
    /**
     * Decremented on each continue; for example 5 goes to 4, 3, 2 and 1, each showing a question,
     * and the fifth press makes it 0 and triggers a transition.
     */
    private int statisticsBeginIn = STATISTICS_START;
    /**
     * Stays true until a question has loaded once. On a load error it decides whether the dialog
     * retries the whole load or only re-enables the continue button of the question already shown.
     */
    private boolean firstTime; //flag para saber si todavia no se cargo ninguna pregunta
    /**
     * Five reaction images for a correct answer; setToastView picks one at random with nextInt
     * over the array length.
     */
    private int[] imageOkIds = {
                                R.drawable.ok1,
                                R.drawable.ok2,
                                R.drawable.ok3,
                                R.drawable.ok4,
                                R.drawable.ok5
    };
    /**
     * Four reaction images for a wrong answer, picked the same way as the correct-answer images.
     */
    private int[] imageWrongIds = {
                                R.drawable.bad1,
                                R.drawable.bad2,
                                R.drawable.bad3,
                                R.drawable.bad4,
    };
    /**
     * executeRandomTransition compares these names case-insensitively against the literals it
     * checks. Any entry other than CreateQuestion or CreateChallenge falls to the statistics
     * branch.
     */
    private String[] transitions = {
            "CreateQuestion",
            "Statistics",
            "CreateChallenge"
    };
    /**
     * Last known level name. It keeps this initial value until getUserLevel succeeds, and
     * goNextQuestionOrStatistic compares it with a freshly fetched name to detect a level change.
     */
    private String level = "Asesor";
    /**
     * Set once an answer's feedback starts and cleared on continue. It lets leaving the
     * configuration screen advance only when the current question was already answered.
     */
    private boolean questionAnswered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstTime = true;

        // Fetches the level in the background; onSuccess runs only on success, so on failure the
        // default name stays.
        GameManager.getInstance().getUserLevel().onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                level = task.getResult();
                return null;
            }
        });
        // The first question load starts right away and does not wait for the level fetch above.
        startQuestionsFragment();

        // Reads the username directly, so the activity expects a current Parse user to exist when
        // it is created.
        Log.d("Parse User: ", ParseUser.getCurrentUser().getUsername());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected String getWhereIcome() {
        return getString(R.string.activity_main);
    }

    @Override
    protected void hiddeKeyBoard() {
        //No hay keyboard para hidear en mainactivity
    }

    @Override
    public View getShareView() {
        return findViewById(R.id.screen_main);
    }

    /**
     * Replaces whatever is in the container with a slide animation and does not add to the back
     * stack, so Back cannot return to the replaced screen. commitAllowingStateLoss lets async
     * callbacks commit even after the activity state was saved, at the cost that such a change can
     * be lost on restore.
     */
    public void startFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.container, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Inicia la pantalla de pregunta, contestar y compartir. Se encarga de conseguir la info de la
     * pregunta a mostrar. Si hay un error muestra el error y trata de reconectar.
     */
    public void startQuestionsFragment() {
        // Resets the inherited saved bitmap before a different question is loaded.
        setSavedBitmap(null);

        Task<ParseObject> task = GameManager.getInstance().getNextQuestion();

        // Callers such as goNextQuestionOrStatistic may already have shown the loading dialog, so
        // it is shown only if hidden.
        if (!dialogo.isShowing()) {
            dialogo.show();
        }

        task.continueWith(new Continuation<ParseObject, Object>() {
            @Override
            public Object then(Task<ParseObject> task) throws Exception {

                // Success path: marks that a question has loaded and builds a fresh
                // QuestionsFragment with the question and the politician list from GameManager.
                if (!task.isFaulted() && !task.isCancelled()) {

                    firstTime = false;

                    ParseObject question = task.getResult();

                    List<ParseObject> listPoliticians = GameManager.getInstance()
                            .getPoliticiansForQuestion(null);

                    QuestionsFragment fragment = new QuestionsFragment();

                    // Registered under the fragment_questions tag so later code can find it with
                    // findFragmentByTag.
                    fragment.setArguments(listPoliticians, question);
                    startFragment(fragment, getString(R.string.fragment_questions));
                } else {
                    // The error is cast to ParseException; the dialog builds its message from it
                    // before the UI work is posted.
                    final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                    nonConnectionDialog.setNonConnectionMessage(
                            (ParseException) task.getError());


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is shown only while the app is in the foreground, so a
                            // failure in the background shows no dialog and no retry button.
                            if (isAppOnForeground(getBaseContext())) {
                                nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                            }
                            // After a question has been shown, the retry only re-enables the
                            // continue button of the existing fragment. Before that there is
                            // nothing on screen, so the button restarts the whole load.
                            if (!firstTime) {
                                nonConnectionDialog.setPositiveButton(
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Relies on the question fragment still being in the
                                                // container under its tag.
                                                QuestionsFragment fragment = (QuestionsFragment) getSupportFragmentManager()
                                                        .findFragmentByTag(getString(R.string.fragment_questions));

                                                //Pongo el boton de continue para que pueda contestar denuevo
                                                fragment.setContinueClickable();
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                nonConnectionDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startQuestionsFragment();
                                    }
                                });
                            }
                        }
                    });
                }

                // Runs on both paths, right after the fragment replace or the error dialog has
                // been requested.
                dialogo.dismiss();
                return null; //no hay que poner una continuacion
            }
        });
    }

    /**
     * Clears questionAnswered before advancing, so a menu return from configuration does not
     * advance a second time.
     */
    @Override
    public void onContinueClicked() {
        dialogo.show();
        questionAnswered = false;
        goNextQuestionOrStatistic();
    }

    /**
     * Si quedan preguntas por responder muestra una nueva pregunta, sino muestra la subida de
     * nivel o una transicion random
     */
    private void goNextQuestionOrStatistic() {
        // Counts this continue first, so the check below sees the remaining number of questions in
        // the cycle.
        statisticsBeginIn--;

        if (!dialogo.isShowing()) {
            dialogo.show();
        }

        if (statisticsBeginIn > 0) {
            startQuestionsFragment();
        } else {
            // Reset before the level check, so every branch below starts a new cycle of five.
            statisticsBeginIn = STATISTICS_START;

            // This is a one-element array because the anonymous continuations below can only
            // capture effectively final locals, yet they must store the fetched level. It starts
            // with the level known before the fetch.
            final String[] currentLevel = new String[]{level};
            // continueWith rather than onSuccess, so a failed or cancelled fetch still moves on,
            // to a random transition.
            GameManager.getInstance().getUserLevel().continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) throws Exception {
                    //Si fallo algo ejecuto la transition random
                    if (task.isCancelled() || task.isFaulted()) {
                        executeRandomTransition();
                    } else {
                        //No falló y los obtuve correctamente
                        currentLevel[0] = task.getResult();

                        //Si me subí de nivel arranco la subida de nivel
                        if (!currentLevel[0].equalsIgnoreCase(level)) {

                            GameManager.getInstance().getUserScore().continueWith(new Continuation<ParseObject, Object>() {
                                @Override
                                public Object then(Task<ParseObject> task2) throws Exception {
                                    // Stored even when the score fetch fails, so the same level
                                    // change is not reported again in a later cycle.
                                    level = currentLevel[0];

                                    if (!task2.isFaulted() && !task2.isCancelled()) {
                                        // The score is read from the puntos field of the object
                                        // returned by getUserScore.
                                        final int score = task2.getResult().getInt("puntos");

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LevelUpFragment fragment = new LevelUpFragment();
                                                // The level-up screen receives the new level name,
                                                // the score and GameManager's max level.
                                                fragment.setCustomArguments(level, score, GameManager.getInstance().getMaxLevel());

                                                FragmentTransaction transaction =
                                                        getSupportFragmentManager().beginTransaction();
                                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                                // Uses the same tag as the create-question screen in
                                                // executeRandomTransition.
                                                transaction.replace(R.id.container, fragment, "SuggestCreateQuestionFragment");
                                                transaction.commitAllowingStateLoss();
                                            }
                                        });
                                    }

                                    // Dismissed whether or not the score loaded; on failure
                                    // nothing replaces the current screen.
                                    dialogo.dismiss();
                                    return null;
                                }
                            });
                        } else {
                            //No me subi de nivel
                            executeRandomTransition();
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Picks one of the three entries in transitions, each with a one-in-three chance. The first
     * two replace the screen directly. The statistics path loads data first and may follow with
     * an extra question.
     */
    private void executeRandomTransition() {
        // nextInt over the array length gives 0, 1 or 2, each equally likely with a fresh Random
        // per call.
        String randomStringToDialog =
                transitions[new Random().nextInt(transitions.length)];


        if (randomStringToDialog.equalsIgnoreCase("CreateQuestion")) {

            CreateQuestionFragment fragment = new CreateQuestionFragment();

            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.container, fragment, "SuggestCreateQuestionFragment");
            transaction.commitAllowingStateLoss();

            // Both direct branches reset the countdown and dismiss the loading dialog themselves,
            // since no async work follows.
            statisticsBeginIn = STATISTICS_START;
            dialogo.dismiss();
        } else if (randomStringToDialog.equalsIgnoreCase("CreateChallenge")) {
            MakeChalengeFragment fragment = new MakeChalengeFragment();

            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.container, fragment, "MakeChalengeFragment");
            transaction.commitAllowingStateLoss();

            statisticsBeginIn = STATISTICS_START;
            dialogo.dismiss();
        } else {

            // Loads the statistics data and returns a task with the politicians involved; the
            // fragment_questions name is passed as the caller's identifier.
            Task<List<ParseObject>> taskStatistic =
                    startStatisticsDialogFragment(getString(R.string.fragment_questions));

            taskStatistic.continueWith(new Continuation<List<ParseObject>, Object>() {
                @Override
                public Object then(final Task<List<ParseObject>> task) throws Exception {
                    final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                    // The message is prepared before the outcome is checked; it is used only on
                    // the failure path.
                    nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!task.isFaulted() && !task.isCancelled()) {
                                List<ParseObject> politicians = task.getResult();

                                //Si hay mas de un politico muestro una pregunta extra
                                if (politicians.size() > 1) {
                                    startExtraQuestionFragment(politicians);
                                } else {
                                    //Sino vuelvo al contador original
                                    statisticsBeginIn = STATISTICS_START;
                                }
                            } else {

                                // On failure the button re-enables continue. When the app is in
                                // the background the dialog is skipped and continue is re-enabled
                                // at once, so play cannot get stuck.
                                nonConnectionDialog.setPositiveButton(
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                setQuestionButtonClickeable();
                                            }
                                        });

                                if (isAppOnForeground(getBaseContext())) {
                                    nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                                } else {
                                    setQuestionButtonClickeable();
                                }
                            }
                        }
                    });

                    // Dismissed right after the UI work is posted, not after it runs.
                    dialogo.dismiss();
                    return task;
                }
            });
        }
    }

    /**
     * Muestra una pregunta extra a las que se mostraron en las estadisticas
     *
     * @param politicians lista de politicos de las estadisticas
     */
    private void startExtraQuestionFragment(List<ParseObject> politicians) {
        // Asks GameManager for one question drawn from the statistics politicians.
        Task<ParseObject> task =
                GameManager.getInstance().getQuestionExtraFrom(politicians);

        dialogo.show();

        task.continueWith(new Continuation<ParseObject, Object>() {
            @Override
            public Object then(final Task<ParseObject> task) throws Exception {
                final NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                nonConnectionDialog.setNonConnectionMessage((ParseException) task.getError());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!task.isFaulted() && !task.isCancelled()) {
                            ParseObject question = task.getResult();

                            List<ParseObject> listPoliticians = GameManager.getInstance()
                                    .getPoliticiansForQuestion(null);

                            QuestionsFragment fragment = new QuestionsFragment();

                            fragment.setArguments(listPoliticians, question);

                            // The loading dialog is closed before the question screen replaces the
                            // statistics one.
                            dialogo.dismiss();
                            startFragment(fragment, getString(R.string.fragment_questions));
                        } else {
                            dialogo.dismiss();
                            // Unlike startQuestionsFragment, the error button here only closes the
                            // dialog and offers no retry.
                            nonConnectionDialog.setPositiveButton(
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            if (isAppOnForeground(getBaseContext())) {
                                nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                            }
                        }
                    }
                });

                return null;
            }
        });
    }


    /**
     * Shows a brief spinner, starts saving the answer and marking the question as answered, then
     * shows the feedback toast. The UI does not wait for the saves.
     */
    @Override
    public void onAnswerSelected(boolean isCorrect, long time) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.progress_dialog);
        // Removes the dim behind the custom spinner layout.
        progressDialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Two saves: the user's answer with its correctness and time, and the question's answered
        // state; both are started at once.
        ArrayList<Task<Void>> tasksToSaveEventually = new ArrayList<Task<Void>>();

        Task<Void> taskAnsweredQuestion = GameManager.getInstance()
                .saveAnswerFromUser(isCorrect, time);

        tasksToSaveEventually.add(taskAnsweredQuestion);
        tasksToSaveEventually.add(GameManager.getInstance().sendQuestionToAnswered());

        // whenAll completes when both saves end; a failure or cancellation is only logged and
        // never shown to the user.
        Task.whenAll(tasksToSaveEventually).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (task.isFaulted() || task.isCancelled()) {
                    Log.e("Error Parse:", task.getError().getMessage());
                }
                return null;
            }
        });

        // Runs straight after the saves are started, so the spinner only covers starting them.
        progressDialog.dismiss();

        setToastView(isCorrect);
    }

    @Override
    public void onChallengeAnswerSelected(boolean isCorrect, long time, final ParseObject challengeId, ParseObject question,
                                          final AnswersView answerView) {
        //no se usa en esta activity
    }

    /**
     * Reads the animation and sound preferences (both default to false, so both are on by
     * default), picks a random image and plays the matching sound. Afterwards it reveals the
     * continue button of the question fragment.
     */
    private void setToastView(boolean isCorrect) {
        ImageView image;

        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_emoticon, null);

        // The hardware volume keys then control the music stream used by the feedback sounds.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean disableAnimation = preferences.getBoolean(getString(R.string.animation), false);
        boolean disableSound = preferences.getBoolean(getString(R.string.sound), false);

        // Set here, so any path that shows answer feedback marks the question as answered.
        questionAnswered = true;

        if (isCorrect) {
            image = (ImageView) layout.findViewById(R.id.toast_image);

            if (!disableAnimation) {
                int id = imageOkIds[new Random().nextInt(imageOkIds.length)];

                image.setImageResource(id);
            }
            if (!disableSound) {
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.win);
                mediaPlayer.setOnCompletionListener(releasePlayer);
                mediaPlayer.start();
            }
        } else {
            if (!disableAnimation) {
                image = (ImageView) layout.findViewById(R.id.toast_image);

                int id = imageWrongIds[new Random().nextInt(imageWrongIds.length)];
                image.setImageResource(id);
            }
            if (!disableSound) {
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.loose);
                mediaPlayer.setOnCompletionListener(releasePlayer);
                mediaPlayer.start();
            }
        }

        // The toast shows if either effect is enabled. For example, with sound on and animation
        // off the layout is shown without a randomly chosen image.
        if (!disableAnimation || !disableSound) {
            final Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();

            // After 1000 ms the toast is cancelled and the continue button appears; this needs the
            // question fragment to still be registered under its tag.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    toast.cancel();
                    QuestionsFragment fragment = (QuestionsFragment) getSupportFragmentManager()
                            .findFragmentByTag(getString(R.string.fragment_questions));
                    //Hago visible el boton
                    fragment.continueButtonVisibility(View.VISIBLE);
                }
            }, 1000);
        } else {
            // With both effects disabled there is no toast and the continue button appears
            // immediately.
            QuestionsFragment fragment = (QuestionsFragment) getSupportFragmentManager()
                    .findFragmentByTag(getString(R.string.fragment_questions));
            fragment.continueButtonVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saveSolutionImage() {
        bitmapFromView();
    }

    @Override
    public boolean hiddeMenu() {
        // Returns whatever moveMenuDown reports for closing the menu.
        return moveMenuDown(false);
    }

    @Override
    public void onOptionSelected(final int itemId) {
        // The menu is closed first for every option.
        moveMenuDown(false);

        FragmentManager fm = getSupportFragmentManager();

        // Only menu_txtResponder is held in this flag; the other ids are compared directly below.
        boolean istxtPreguntas = itemId == R.id.menu_txtResponder;

        if (istxtPreguntas) {
            // Acts only when the configuration screen is the bottom back-stack entry. Popping it
            // brings back the question screen, and an answered question then advances the same way
            // a continue would.
            if (fm.getBackStackEntryCount() > 0 && fm.getBackStackEntryAt(0)
                    .getName().equalsIgnoreCase(getString(R.string.fragment_configuration))) {
                fm.popBackStack();

                // Reset before advancing, as in onContinueClicked.
                if (questionAnswered) {
                    questionAnswered = false;
                    goNextQuestionOrStatistic();
                }
            }
        } else if (itemId == R.id.menu_txtRanking) {
            // Ranking shows the loading dialog and loads statistics. On error the ParseException
            // code picks a message: no connection, not enough answers for a ranking, or a generic
            // retry text.
            dialogo.show();

            Task<List<ParseObject>> task =
                    startStatisticsDialogFragment(getString(R.string.activity_main));

            task.continueWith(new Continuation<List<ParseObject>, Object>() {
                @Override
                public Object then(final Task<List<ParseObject>> task) throws Exception {
                    if (task.isFaulted() || task.isCancelled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NonConnectionDialog nonConnectionDialog = new NonConnectionDialog();
                                if (((ParseException) task.getError()).getCode() == ParseException.CONNECTION_FAILED) {
                                    nonConnectionDialog.setMessage("La conexión a Internet parece estar desactivada.");
                                } else if (((ParseException) task.getError()).getCode() == ParseException.OBJECT_NOT_FOUND) {
                                    nonConnectionDialog.setMessage("Debes responder más preguntas" +
                                            " para tener un ranking disponible.");
                                } else {
                                    nonConnectionDialog.setMessage("Error inesperado, por favor reintente.");
                                }
                                if (isAppOnForeground(getBaseContext())) {
                                    nonConnectionDialog.show(getSupportFragmentManager(), "Dialog");
                                }
                            }
                        });
                    }
                    // Dismissed on both outcomes once the continuation runs.
                    dialogo.dismiss();
                    return null;
                }
            });

        } else if (itemId == R.id.menu_txtSugerirPregunta) {
            // isLinked is true for an anonymous user. Such users get a login prompt instead of the
            // suggestion screen, and the login screen is told the menu option it came from.
            if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                Intent intent = new Intent(this, SuggestQuestionActivity.class);
                intent.putExtra("whereICome", getString(R.string.activity_main));
                startActivity(intent);
            } else {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                intent.putExtra("whereICome", "MenuOptionCreateQuestion");
                                startActivity(intent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(this).setTitle("Intratables")
                        .setMessage("Necesitas estar logueado para sugerir una pregunta\n")
                        .setPositiveButton("Log in", dialogClickListener).setNegativeButton("Cancelar", dialogClickListener)
                        .show();
            }
        } else if (itemId == R.id.menu_txtDesafios) {
            // Same anonymous check as question suggestions, with a different whereICome value for
            // the login screen.
            if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                Intent intent = new Intent(this, AllChallengesActivity.class);
                intent.putExtra("whereICome", getString(R.string.activity_main));
                startActivity(intent);
            } else {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                intent.putExtra("whereICome", "MakeChalengeFragment");
                                startActivity(intent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(this).setTitle("Intratables")
                        .setMessage("Necesitas estar logueado para acceder a desafíos\n")
                        .setPositiveButton("Log in", dialogClickListener).setNegativeButton("Cancelar", dialogClickListener)
                        .show();
            }
        } else if (itemId == R.id.menu_txtConfig) {
            // Adds the configuration screen only if it is not already the bottom entry, which
            // avoids stacking duplicates. The back-stack name is the one checked when returning
            // through menu_txtResponder.
            if (fm.getBackStackEntryCount() == 0 || !fm.getBackStackEntryAt(0)
                    .getName().equalsIgnoreCase(getString(R.string.fragment_configuration))) {
                ConfigurationFragment fragment = new ConfigurationFragment();

                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                transaction.replace(R.id.container, fragment,
                        getString(R.string.fragment_configuration));
                transaction.addToBackStack(getString(R.string.fragment_configuration));
                transaction.commitAllowingStateLoss();
            }
        } else if (itemId == R.id.menu_txtLogin) {
            // Clears GameManager state before opening login, and finish removes this screen so it
            // is not left behind it.
            GameManager.getInstance().clear();
            Intent intentLogin = new Intent(this, LoginActivity.class);
            intentLogin.putExtra("whereICome", getString(R.string.activity_main));
            startActivity(intentLogin);
            finish();
        }
    }

    /**
     * Pongo el boton de continuar un clicleable para poder seguir con
     * la proxima pregunta en el sgte statistics.
     */
    public void setQuestionButtonClickeable() {
        // Raises the countdown by one before re-enabling continue, so one more continue is needed
        // before the next transition.
        statisticsBeginIn++;

        QuestionsFragment fragment = (QuestionsFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.fragment_questions));
        // Assumes the question fragment is present and that its root view is a QuestionView.
        QuestionView questionView = (QuestionView) fragment.getView();
        questionView.getButtonContinue().setClickable(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Replaces the default Back behaviour with an exit confirmation. Because super is not called,
     * Back never pops the fragment back stack here, and the configuration screen is left through
     * the menu instead.
     */
    @Override
    public void onBackPressed() {


        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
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

        // Only the positive button finishes the activity; the negative one just closes the dialog.
        new AlertDialog.Builder(this).setTitle("Intratables").setMessage("Desea salir?\n")
                .setPositiveButton("Aceptar", dialogClickListener).setNegativeButton("Cancelar", dialogClickListener)
                .show();
    }
}
