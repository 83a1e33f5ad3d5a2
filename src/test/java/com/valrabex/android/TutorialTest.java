/*
 * One Robolectric test of TutorialActivity's ViewPager. It jumps between pages and checks that
 * only the current page's dot uses dot_painted and that the skip button hides on page index 2. It
 * also checks that back steps one page, and that the visible start-playing button opens
 * LoginActivity and finishes the tutorial.
 */
package com.valrabex.android;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.valrabex.android.Activities.LoginActivity;
import com.valrabex.android.Activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends TestSupport {

    /**
     * Robolectric's shadow reports the resource a drawable was created from, so dots are compared
     * by resource id rather than by pixels.
     */
    private static int dot(TutorialActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesMoveTheDotsAndStartPlayingGoesToLogin() {
        Intent intent = new Intent().putExtra("whereICome", "SplashScreenActivity");
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        View skip = activity.findViewById(R.id.button_skip_tutorial);

        // Index 2 is the third page, matching dot_3.
        pager.setCurrentItem(2);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(R.drawable.dot_painted, dot(activity, R.id.dot_3));
        assertEquals(R.drawable.dot_transparent, dot(activity, R.id.dot_1));
        assertEquals(View.GONE, skip.getVisibility());

        // On a page past the first, back moves one page back instead of leaving: index 2 becomes
        // 1, dot_2 is painted and skip shows again.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.dot_painted, dot(activity, R.id.dot_2));
        assertEquals(View.VISIBLE, skip.getVisibility());

        pager.setCurrentItem(2);
        shadowOf(activity.getMainLooper()).idle();
        // Every page has the button; only the last page shows it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // getChildCount counts only the page views the pager currently holds. The loop clicks
            // whichever of them shows the button, and the assertions expect that click to start
            // LoginActivity.
            View startPlaying = pager.getChildAt(i).findViewById(R.id.start_playing);
            if (startPlaying.getVisibility() == View.VISIBLE) {
                startPlaying.performClick();
            }
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TutorialActivity", next.getStringExtra("whereICome"));
        assertTrue(activity.isFinishing());
    }
}
