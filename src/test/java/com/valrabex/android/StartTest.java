package com.valrabex.android;

import android.content.Intent;

import com.parse.ParseAnonymousUtils;
import com.valrabex.android.Activities.MainActivity;
import com.valrabex.android.Activities.SplashScreenActivity;
import com.valrabex.android.Activities.TutorialActivity;
import com.valrabex.android.Managers.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    @Test
    public void firstStartOpensTheTutorialAsNonUser() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashScreenActivity", next.getStringExtra("whereICome"));
    }

    @Test
    public void startWithUserLoadsGameDataThenOpensQuestions() throws Exception {
        await(ParseAnonymousUtils.logInInBackground());
        final ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());

        waitFor("MainActivity", new Callable<Boolean>() {
            public Boolean call() {
                return splash.peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        assertNotNull(GameManager.getInstance().getLoadedLevels());
        assertEquals(5, GameManager.getInstance().getListPoliticians().size());
    }
}
