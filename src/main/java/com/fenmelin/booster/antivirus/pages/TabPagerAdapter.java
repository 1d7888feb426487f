package com.fenmelin.booster.antivirus.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the ViewPager: the main page first, then the results page.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return new MainPage();
        return new Results();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
