/*
 * Builds a base screen with a custom action bar and a slide-down menu, both added as fragments in
 * onCreate. Vertical swipes open and close the menu, and the menu icon's tag ("OPEN"/"CLOSE")
 * records its state. Subclasses supply the layout, a screen identifier compared against string
 * resources, keyboard hiding, and the view captured as a shared bitmap. The screen can also fetch
 * statistics through GameManager and then show a ranking fragment or report a tie. onPostResume
 * and onPause set and clear a shared foreground flag, and a logged-in user is subscribed to the
 * "global" push channel.
 */
package com.valrabex.android.Activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.valrabex.android.Fragments.ActionBarFragment;
import com.valrabex.android.Fragments.MenuContentFragment;
import com.valrabex.android.Fragments.StatisticsDialogFragment;
import com.valrabex.android.MT.MTTextView;
import com.valrabex.android.Managers.ForegroundDetector;
import com.valrabex.android.Managers.GameManager;
import com.valrabex.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomActionBarActivity extends ActionBarActivity {

    /**
     * Both frames are resolved in setMenuAnim; onTouchEvent uses their heights to decide whether a
     * press started in the top band.
     */
    private FrameLayout menuLayout, actionBar;
    private Animation animDown, animUp;
    protected ProgressDialog dialogo;
    /**
     * Y of the last press, or a sentinel (Integer.MAX_VALUE while closed, 0 while open) chosen so
     * the following release can never pass its comparison.
     */
    private float startY;
    private StatisticsDialogFragment dialog;
    /**
     * Snapshot of getShareView, filled lazily by bitmapFromView and reused until replaced through
     * setSavedBitmap.
     */
    private Bitmap savedBitmap;
    /**
     * Assigned in moveMenuDown; animUp's end listener reads it, and animUp is only started from
     * moveMenuDown after this assignment.
     */
    private ImageView imageMenu;

    /**
     * Releases an answer sound's player once it has played.
     */
    protected final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    };

    protected abstract String getWhereIcome();

    protected abstract void hiddeKeyBoard();

    protected abstract int getLayoutResourceId();

    public abstract View getShareView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments get their data through setters, not arguments, and every screen adds its
        // fragments again in onCreate, so a recreated screen restores none and starts afresh.
        super.onCreate(null);
        this.setContentView(getLayoutResourceId());

        dialogo = new ProgressDialog(this);
        dialogo.setTitle("Espere por favor");
        dialogo.setMessage("Cargando...");
        dialogo.setCancelable(false);

        startActionBar();
    }

    /**
     * Looks up the platform dimension by name; getIdentifier yields 0 when it is absent, and the
     * method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Receives only touches that no child view consumed, and returns true so every such event is
     * kept here.
     */
    public boolean onTouchEvent(MotionEvent event) {

        // On the main screen, the first unhandled touch captures the share view, by which time the
        // view has a measured size.
        if (getWhereIcome().equals(getString(R.string.activity_main)) && this.savedBitmap == null) {
            bitmapFromView();
        }

        if (menuLayout.getVisibility() == View.GONE) {
            switch (event.getAction()) {

                // Closed menu: a press counts only inside the status bar plus custom bar. For
                // example, a 56 px bar and a 24 px status bar give Y < 80.
                case MotionEvent.ACTION_DOWN: {
                    if (event.getY() < actionBar.getHeight()
                            + getStatusBarHeight()) {
                        startY = event.getY();
                    } else {
                        startY = Integer.MAX_VALUE;
                    }
                }
                break;
                case MotionEvent.ACTION_UP:

                    float currentY = event.getY();

                    // A release lower than the recorded press is a downward swipe and opens the
                    // menu.
                    if (currentY > startY) {
                        moveMenuDown(true);
                    }
                    break;
            }
        } else {

            switch (event.getAction()) {

                // Open menu: the band grows by the menu's own height. A press below it stores 0,
                // so the currentY < startY test cannot pass for a non-negative release Y.
                case MotionEvent.ACTION_DOWN: {

                    if (event.getY() < menuLayout.getHeight()
                            + actionBar.getHeight() + getStatusBarHeight()) {
                        startY = event.getY();
                    } else {
                        startY = 0;
                    }
                }
                break;

                case MotionEvent.ACTION_UP:

                    float currentY = event.getY();

                    // A release higher than the press is an upward swipe and closes the menu.
                    if (currentY < startY) {
                        moveMenuDown(false);
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * true opens the menu and returns true. false returns false after starting the exit animation
     * when the icon is tagged "CLOSE", and returns true for any other tag. Hiding the frame and
     * resetting the icon happen later in animUp's end listener.
     */
    public boolean moveMenuDown(boolean entro) {

        // Looked up on each call so that onAnimationEnd in setMenuAnim works on this same
        // reference.
        imageMenu = (ImageView) findViewById(R.id.imageView_menu);
        if (entro) {

            // On the suggest-question screen the soft keyboard is hidden before the menu slides
            // over the content.
            if (getWhereIcome().equals(getString(R.string.activity_suggest_question))) {
                hiddeKeyBoard();
            }


            // The frame must be VISIBLE before the enter animation starts, or nothing is drawn.
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.startAnimation(animDown);

            imageMenu.setImageResource(R.drawable.close_menu);
            // "CLOSE" marks the menu as open; the close branch here and onAnimationEnd both rely
            // on this tag.
            imageMenu.setTag("CLOSE");


        } else {
            if ((imageMenu.getTag() != null && imageMenu.getTag().toString().equalsIgnoreCase("CLOSE"))) {
                if (getWhereIcome().equals(getString(R.string.activity_suggest_question))) {
                    hiddeKeyBoard();
                }
                menuLayout.startAnimation(animUp);
                entro = false;
            }else{
                entro = true;
            }

            // A null tag, which the icon has before its first open, also starts the exit
            // animation.
            if(imageMenu.getTag() == null || imageMenu.getTag().toString().equalsIgnoreCase("CLOSE")){
                menuLayout.startAnimation(animUp);
            }


        }
        return entro;
    }


    /**
     * The fragment tags added here are how onAnimationEnd finds the menu fragment again.
     * commitAllowingStateLoss does not throw if the state was already saved.
     */
    private void startActionBar() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.menu_content, createMenuContentFragment(),
                getString(R.string.custom_menu_fragment));
        transaction.add(R.id.custom_actionBar, new ActionBarFragment(),
                getString(R.string.custom_actionbar_fragment));
        transaction.commitAllowingStateLoss();
        // The commit runs asynchronously, but the container frames that setMenuAnim looks up come
        // from the layout set in onCreate, so they already exist.
        setMenuAnim();
    }

    private MenuContentFragment createMenuContentFragment() {
        MenuContentFragment menuContent = new MenuContentFragment();
        menuContent.setArguments(getWhereIcome());
        return menuContent;
    }

    /**
     * The menu frame starts GONE. animDown plays when the menu opens, and animUp's listener
     * finishes a close after its animation ends.
     */
    private void setMenuAnim() {
        menuLayout = (FrameLayout) findViewById(R.id.menu_content);
        actionBar = (FrameLayout) findViewById(R.id.custom_actionBar);

        menuLayout.setVisibility(View.GONE);

        animDown = AnimationUtils.loadAnimation(this, R.anim.enter_from_top);

        animUp = AnimationUtils.loadAnimation(this, R.anim.exit_from_top);

        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hides the frame, restores the menu icon with tag "OPEN", and notifies the menu
            // fragment. The findFragmentByTag lookup depends on the tag used in startActionBar.
            @Override
            public void onAnimationEnd(Animation animation) {
                menuLayout.setVisibility(View.GONE);

                imageMenu.setImageResource(R.drawable.menu);
                imageMenu.setTag("OPEN");

                MenuContentFragment mFragment = (MenuContentFragment) getSupportFragmentManager()
                        .findFragmentByTag(
                                getString(R.string.custom_menu_fragment));
                mFragment.setActivityItemSelected();
            }
        });
    }

    /**
     * When logo is true the title argument is ignored; otherwise the text is set before the title
     * is shown.
     */
    public void changeLogo(boolean logo, String title) {

        ImageView menuLogo = (ImageView) findViewById(R.id.imageView_menu_logo);
        MTTextView menuTitle = (MTTextView) findViewById(R.id.textView_menu_title);

        if (logo) {
            menuLogo.setVisibility(View.VISIBLE);
            menuTitle.setVisibility(View.GONE);
        } else {
            menuLogo.setVisibility(View.GONE);

            menuTitle.setText(title);
            menuTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setShareButtonVisibility(int visibility) {
        ImageView share = (ImageView) findViewById(R.id.imageView_menu_share);
        share.setVisibility(visibility);
    }

    public void setMenuButtonVisibility(int visibility){
        ImageView menu = (ImageView) findViewById(R.id.imageView_menu);
        menu.setVisibility(visibility);
    }

    public void setBackButtonVisibility(int visibility){
        ImageView back = (ImageView) findViewById(R.id.imageView_menu_back);
        back.setVisibility(visibility);
    }

    public void setDoneButtonVisibility(int visiblity){
        MTTextView done = (MTTextView) findViewById(R.id.textView_menu_done);
        done.setVisibility(visiblity);
    }

    public void changeBarIconsForSuggestAnswer(){

        setMenuButtonVisibility(View.GONE);
        setShareButtonVisibility(View.GONE);

        setBackButtonVisibility(View.VISIBLE);
        setDoneButtonVisibility(View.VISIBLE);
    }

    public void changeBarIconsOnBackPressedInSuggestAnswer(){

        setMenuButtonVisibility(View.VISIBLE);
        // Share becomes INVISIBLE rather than GONE, so it still holds its place in the bar.
        setShareButtonVisibility(View.INVISIBLE);

        setBackButtonVisibility(View.GONE);
        setDoneButtonVisibility(View.GONE);
    }


    /**
     * GameManager's result array is read as [0] the list of statistics, [1] the user's score as
     * Integer, and [2] the user's level. The returned task completes only after the UI work runs
     * on the main thread, through a TaskCompletionSource, and its value is the tied candidates.
     */
    protected Task<List<ParseObject>> startStatisticsDialogFragment(final String whereIcome) {

        // Collects the "candidato" objects of one tie group. It is returned to the caller and
        // stays empty when fewer than three entries exist.
        final List<ParseObject> repeatedList = new ArrayList<ParseObject>();

        final CustomActionBarActivity activity = this;

        Task<Object[]> rankingTask = GameManager.getInstance().getStatistics();
        return rankingTask.onSuccessTask(new Continuation<Object[], Task<List<ParseObject>>>() {

            @Override
            public Task<List<ParseObject>> then(Task<Object[]> task) throws Exception {

                Object[] result = task.getResult();


                final List<ParseObject> listStatistics = (List<ParseObject>) result[0];
                final int userScore = (Integer) result[1];
                final ParseObject userLevel = (ParseObject) result[2];

                final Task<List<ParseObject>>.TaskCompletionSource ownTask = Task.create();


                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // With fewer than three entries only a toast is shown; no fragment is
                        // added.
                        if (listStatistics.size() < 3) {
                            Toast toast = Toast
                                    .makeText(
                                            activity,
                                            "Debes responder más preguntas para tener un ranking disponible.",
                                            Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {

                            boolean podiumDraw = false;

                            // Slot 0 holds the candidate under test. Each other entry equal to it
                            // on porcentajeCorrectas, respuestasCorrectas and
                            // respuestasIncorrectas is appended, and the loop stops after the
                            // first entry with any match. For entries A, B, C where A equals C:
                            // i=0 gives [A, C] and the loop ends.
                            repeatedList.add(listStatistics.get(0).getParseObject("candidato"));

                            for (int i = 0; i < listStatistics.size() && !podiumDraw; i++) {
                                repeatedList.set(0, listStatistics.get(i).getParseObject("candidato"));
                                ParseObject instance = listStatistics.get(i);
                                for (ParseObject compare : listStatistics) {
                                    if (!instance.getObjectId().equals(compare.getObjectId())) {
                                        if ((instance.getDouble("porcentajeCorrectas") == compare.getDouble("porcentajeCorrectas"))
                                                && (instance.getInt("respuestasCorrectas") == compare.getInt("respuestasCorrectas"))
                                                && (instance.getInt("respuestasIncorrectas") == compare.getInt("respuestasIncorrectas"))) {
                                            repeatedList.add(compare.getParseObject("candidato"));
                                            podiumDraw = true;
                                        }

                                    }
                                }
                            }

                            if (podiumDraw) {

                                // The tie toast is shown only when the identifier contains
                                // "Activity"; other callers just receive the list.
                                if (whereIcome.contains("Activity")) {

                                    Toast toast = Toast
                                            .makeText(
                                                    activity,
                                                    "Tenemos un empate, debes responder más preguntas para desempatar.",
                                                    Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }

                            } else {
                                // With no tie, the ranking fragment replaces whatever is in
                                // R.id.container, using slide animations.
                                StatisticsDialogFragment dialog = new StatisticsDialogFragment();
                                dialog.setCustomArguments(activity, listStatistics, activity, whereIcome, userScore, userLevel);

                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                                fragmentTransaction.setCustomAnimations(
                                        R.anim.enter_from_right,
                                        R.anim.exit_to_left
                                );

                                fragmentTransaction.replace(R.id.container, dialog, "StatisticsDialogFragment");
                                // From the questions fragment no back-stack entry is added, so
                                // Back does not reverse this replacement.
                                if(!whereIcome.equalsIgnoreCase(getString(R.string.fragment_questions))){
                                    fragmentTransaction.addToBackStack("StatisticsDialogFragment");
                                }
                                fragmentTransaction.commitAllowingStateLoss();

                            }
                        }

                        // Reached in every branch, so the returned task always completes once the
                        // runnable runs.
                        ownTask.setResult(repeatedList);

                    }
                });

                return ownTask.getTask();
            }
        });
    }

    public FrameLayout getCustomActionBar(){
        return actionBar;
    }

    public void hideCustomActionBar(boolean hide){
        FrameLayout actionbar = (FrameLayout) findViewById(R.id.custom_actionBar);
        if(hide){
            actionbar.setVisibility(View.GONE);
        }else{
            actionbar.setVisibility(View.VISIBLE);
        }
    }

    public FrameLayout getMenuLayout() {
        return menuLayout;
    }

    /**
     * Sets the share view's background resource, then draws the view's current size into a new
     * ARGB_8888 bitmap. A zero width or height makes Bitmap.createBitmap throw.
     */
    public void bitmapFromView() {

        View v = getShareView();
        v.setBackgroundResource(R.drawable.background);

        //also define height and width
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Cached before drawing; the canvas fills this same bitmap afterwards.
        this.savedBitmap = bitmap;
        Canvas c = new Canvas(bitmap);

        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(c);
        else
            //does not have background drawable, then draw white background on the canvas
            c.drawColor(Color.WHITE);

        v.draw(c);
    }

    /**
     * Captures the view first if nothing is cached, then returns a full-size bitmap cut from the
     * cached one.
     */
    public Bitmap getSavedBitmap() {

        if (this.savedBitmap == null) {
            bitmapFromView();
        }

        return Bitmap.createBitmap(this.savedBitmap, 0, 0, this.savedBitmap.getWidth(), this.savedBitmap.getHeight());

    }

    /**
     * Passing null makes the next getSavedBitmap call, or the next touch on the main screen,
     * capture a fresh snapshot.
     */
    public void setSavedBitmap(Bitmap savedBitmap) {
        this.savedBitmap = savedBitmap;
    }

    /**
     * True only when some running process named like this package reports IMPORTANCE_FOREGROUND. A
     * null process list gives false.
     */
    protected boolean isAppOnForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }

        }
        return false;
    }

    public void setRefreshVisibility(int visibility) {
        ImageView refresh = (ImageView) findViewById(R.id.imageView_menu_refresh);
        refresh.setVisibility(visibility);
    }

    public void setRefreshListener(View.OnClickListener listener) {

        ImageView refresh = (ImageView) findViewById(R.id.imageView_menu_refresh);
        refresh.setOnClickListener(listener);

    }

    /**
     * Texts change only when the views become VISIBLE. For example, round 3 of 10 shows "3" and
     * "/10".
     */
    public void setRoundsVisibility(int visibility, int round, int rounds) {
        MTTextView roundView = (MTTextView) findViewById(R.id.textView_menu_round);
        MTTextView roundsView = (MTTextView) findViewById(R.id.textView_menu_total_rounds);

        roundView.setVisibility(visibility);
        roundsView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            roundView.setText(String.valueOf(round));
            roundsView.setText("/" + String.valueOf(rounds));
        }
    }


    /**
     * A logged-in user is linked to the installation and subscribed to "global", and success is
     * only logged. The foreground flag is set whether or not a user exists, and onPause clears it.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        ParseUser user = ParseUser.getCurrentUser();

        if (user != null) {

            GameManager.getInstance().matchUserToInstallation();

            ParsePush.subscribeInBackground("global").onSuccess(new Continuation<Void, Object>() {
                public Object then(Task<Void> task) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                    return null;
                }
            });
        }
        ForegroundDetector.getInstance().setOnForeground(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ForegroundDetector.getInstance().setOnForeground(false);

    }
}
