/*
 * Shows three rainfall pages in a swipeable pager with three tab buttons above it. onCreate picks
 * the orange or blue theme and the matching highlight colour from the flood-season flag, then
 * binds the views and calls initViewPager. Swiping fires onPageSelected, which uses setDefault to
 * turn every tab text black and then colours the tab for the new page. Tapping a tab only moves
 * the pager, so the same listener also handles the recolouring in that case.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.fragment.CountryRainfallFragment;
import net.caltador.smartwater.fragment.DzmFragment;
import net.caltador.smartwater.fragment.ResRainFallFragment;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class AreaRainfallActivity extends BaseActivity {

    /**
     * Tab buttons 1 to 3 select pager positions 0 to 2.
     */
    private RelativeLayout
            switchButton1,
            switchButton2,
            switchButton3;
    private TextView
            switchText1,
            switchText2,
            switchText3;
    /**
     * themeColor marks the selected tab text and textBlack marks the others; both must be set
     * before any page-change callback runs.
     */
    private int
            themeColor,
            textBlack;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so the inflated layout picks up the chosen
        // theme's attributes.
        if (SharedPreferencesUtil.isFloodSeason())
            setTheme(R.style.AppTheme_Orange);
        else
            setTheme(R.style.AppTheme_Blue);

        setContentView(R.layout.activity_area_rainfall);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        switchButton1 = (RelativeLayout) findViewById(R.id.switchButton1);
        switchButton2 = (RelativeLayout) findViewById(R.id.switchButton2);
        switchButton3 = (RelativeLayout) findViewById(R.id.switchButton3);
        switchText1 = (TextView) findViewById(R.id.switchText1);
        switchText2 = (TextView) findViewById(R.id.switchText2);
        switchText3 = (TextView) findViewById(R.id.switchText3);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);

        // Uses the same flag as the theme choice so the tab highlight matches the theme colour.
        if (SharedPreferencesUtil.isFloodSeason())
            themeColor = getResources().getColor(R.color.theme_orange);
        else
            themeColor = getResources().getColor(R.color.theme_blue);

        textBlack = getResources().getColor(R.color.text_black);

        // Runs after the views and colours are assigned, because the listeners it installs read
        // them.
        initViewPager();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViewPager() {
        // The order of adds fixes the page positions: 0 is DzmFragment, 1 is
        // CountryRainfallFragment and 2 is ResRainFallFragment, matching switchText1 to
        // switchText3.
        ArrayList<Fragment> list = new ArrayList<>();

        DzmFragment dzmFragment = new DzmFragment();
        CountryRainfallFragment countryRainfallFragment = new CountryRainfallFragment();
        ResRainFallFragment resRainFallFragment = new ResRainFallFragment();
        list.add(dzmFragment);
        list.add(countryRainfallFragment);
        list.add(resRainFallFragment);

        // With three pages, a limit of 2 keeps the other two pages alive from any position, so no
        // page is torn down while swiping.
        viewPager.setOffscreenPageLimit(2);

        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(myFragmentPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each branch resets all three texts before highlighting one. For example,
                // arriving at page 1 leaves switchText2 in themeColor and the other two in
                // textBlack.
                if (i == 0) {
                    setDefault();
                    switchText1.setTextColor(themeColor);
                } else if (i == 1) {
                    setDefault();
                    switchText2.setTextColor(themeColor);
                } else if (i == 2) {
                    setDefault();
                    switchText3.setTextColor(themeColor);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        switchButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        switchButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        switchButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // Starts on the first page, which tab button 1 controls.
        viewPager.setCurrentItem(0);
    }

    private void setDefault() {
        switchText1.setTextColor(textBlack);
        switchText2.setTextColor(textBlack);
        switchText3.setTextColor(textBlack);
    }

    /**
     * Serves the prebuilt fragments by index. FragmentPagerAdapter asks getItem only for positions
     * its FragmentManager doesn't already hold, so each list entry is the fragment that is first
     * attached for that position.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {

            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }
    }

}
