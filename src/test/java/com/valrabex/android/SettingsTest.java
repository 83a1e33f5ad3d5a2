/*
 * A Robolectric test of the configuration screen's two switches: they are stored in the default
 * shared preferences and, while on, answering plays no sound and shows no toast. A create listener
 * on ShadowMediaPlayer counts each MediaPlayer the app makes, so feedback is measured by that
 * count and by ShadowToast's shown count. The test also checks that leaving the settings and
 * coming back keeps an unanswered question's fragment.
 */
package com.valrabex.android;

import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;

import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Views.QuestionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

    @Test
    public void switchesAreKeptAndTurnTheAnswerFeedbackOff() throws Exception {
        final AtomicInteger sounds = new AtomicInteger();
        final AtomicReference<ShadowMediaPlayer> sound = new AtomicReference<ShadowMediaPlayer>();
        // Counts every MediaPlayer creation and keeps the latest shadow, so its state can be read
        // after the sound has played.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                sounds.incrementAndGet();
                sound.set(shadow);
            }
        });
        signUp("Sara");
        MainActivity activity = startMain();
        QuestionView question = waitForQuestion(activity, null);

        answer(question, true);
        assertEquals(1, sounds.get());
        // END means the player was released after playing.
        assertEquals(ShadowMediaPlayer.State.END, sound.get().getState());
        assertEquals(1, ShadowToast.shownToastCount());

        // Checking both switches must store true under the sound and animation keys.
        menu(activity, R.id.menu_txtConfig);
        ((Switch) activity.findViewById(R.id.sound_on_off)).setChecked(true);
        ((Switch) activity.findViewById(R.id.emoticons_on_off)).setChecked(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(preferences.getBoolean(activity.getString(R.string.sound), false));
        assertTrue(preferences.getBoolean(activity.getString(R.string.animation), false));

        // Back to the questions: the answered one is followed by the next.
        menu(activity, R.id.menu_txtResponder);
        question = waitForQuestion(activity, question);
        // Unanswered, it stays when the settings are left again.
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_questions));
        menu(activity, R.id.menu_txtConfig);
        menu(activity, R.id.menu_txtResponder);
        // The same fragment instance must come back, not a new one, so the unanswered question is
        // kept.
        assertSame(shown, activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_questions)));
        question = waitForQuestion(activity, question);
        cell(question, false).performClick();
        assertEquals(View.VISIBLE, question.getButtonContinue().getVisibility());
        // With both switches on, the wrong answer adds no sound and no toast, so both counts stay
        // at 1.
        assertEquals(1, sounds.get());
        assertEquals(1, ShadowToast.shownToastCount());

        menu(activity, R.id.menu_txtConfig);
        assertTrue(((Switch) activity.findViewById(R.id.sound_on_off)).isChecked());
        ((Switch) activity.findViewById(R.id.sound_on_off)).setChecked(false);
        // The default of true makes the check fail if the key were absent rather than stored as
        // false.
        assertFalse(preferences.getBoolean(activity.getString(R.string.sound), true));
    }
}
