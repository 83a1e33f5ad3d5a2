/*
 * Shows a three-page swipeable tutorial in which each page change repaints a three-dot indicator
 * and hides the skip button on the last page. Skip opens LoginActivity when the launching intent
 * came from the non-user splash screen, and MainActivity otherwise, finishing this activity either
 * way. Back moves one page left and finishes on the first page. onResume and onPause report
 * foreground state to the ForegroundDetector singleton, which other screens read before showing
 * dialogs.
 */
package com.valrabex.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrabex.android.Fragments.TutorialFragment;
import com.valrabex.android.Managers.ForegroundDetector;
import com.valrabex.android.R;

import java.util.ArrayList;

public class TutorialActivity extends ActionBarActivity{

    private FragmentPagerAdapter fragmentPagerAdapter;
    private ArrayList<TutorialFragment> tutorialFragments;
    private ViewPager viewPager;
    private ImageView dot1, dot2, dot3;
    /**
     * Read from the launching intent's "whereICome" extra; onSkipClicked compares it, ignoring
     * case, with the non-user splash screen's name.
     */
    private String whereICome;
    private LinearLayout buttonSkipTutorial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        whereICome = getIntent().getExtras().getString("whereICome");

        dot1 = (ImageView)findViewById(R.id.dot_1);
        dot2 = (ImageView)findViewById(R.id.dot_2);
        dot3 = (ImageView)findViewById(R.id.dot_3);
        buttonSkipTutorial = (LinearLayout)findViewById(R.id.button_skip_tutorial);
        buttonSkipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClicked();
            }
        });

        tutorialFragments = new ArrayList<TutorialFragment>();

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Pages 0 to 2 each get a Bundle with their index under "position".
        for(int i=0; i<3; i++)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("position",i);
            TutorialFragment fragment = new TutorialFragment();
            fragment.setArguments(bundle);
            tutorialFragments.add(fragment);
        }
        TutorialFragment fragment = new TutorialFragment();
        tutorialFragments.add(fragment);

        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override public Fragment getItem(int position) {
                return tutorialFragments.get(position);
            }

            // The pager shows three pages, and getItem returns the list entry at the page
            // position.
            @Override public int getCount() {
                return 3;
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Page selection keeps the skip button and the dot indicator in step with the visible
            // page.
            @Override
            public void onPageSelected(int position) {
                setSkipButton(position);
                changePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Paints the dot for the given page and clears the other two; positions outside 0 to 2 leave
     * the dots unchanged.
     */
    private void changePageIndicator(int position)
    {
        switch(position){
            case 0:
                dot1.setImageResource(R.drawable.dot_painted);
                dot2.setImageResource(R.drawable.dot_transparent);
                dot3.setImageResource(R.drawable.dot_transparent);
                break;
            case 1:
                dot1.setImageResource(R.drawable.dot_transparent);
                dot2.setImageResource(R.drawable.dot_painted);
                dot3.setImageResource(R.drawable.dot_transparent);
                break;
            case 2:
                dot1.setImageResource(R.drawable.dot_transparent);
                dot2.setImageResource(R.drawable.dot_transparent);
                dot3.setImageResource(R.drawable.dot_painted);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the pages in reverse, so from page 2 it goes to 1, and only on page 0 does it
        // finish.
        if(viewPager.getCurrentItem() ==0)
            finish();
            else
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);

    }

    public void setSkipButton(int position)
    {
        // The skip button is removed from the layout on the last page (index 2) and shown on pages
        // 0 and 1.
        if(position == 2)
            buttonSkipTutorial.setVisibility(View.GONE);
            else
            buttonSkipTutorial.setVisibility(View.VISIBLE);
    }

    public void onSkipClicked()
    {
        // A user arriving from the non-user splash screen goes to login, with this screen named as
        // the origin; any other origin goes straight to MainActivity with no extra.
        if (whereICome.equalsIgnoreCase(getString(R.string.activity_splash_non_user)))
        {
            Intent loginIntent = new Intent(this,LoginActivity.class);
            loginIntent.putExtra("whereICome",getString(R.string.activity_tutorial));
            startActivity(loginIntent);
            finish();
        }
        else
        {
            Intent mainIntent = new Intent(this,MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Foreground state is set after the superclass resume and cleared after the superclass
        // pause.
        ForegroundDetector.getInstance().setOnForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ForegroundDetector.getInstance().setOnForeground(false);
    }
}
