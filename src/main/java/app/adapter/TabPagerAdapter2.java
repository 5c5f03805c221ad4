/*
 * Serves a caller-supplied list of AppPromoFragment pages to a ViewPager by position, with
 * FragmentPagerAdapter's default null page titles. The list is held by reference, so the page
 * count follows its current size.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.AppPromoFragment;

import java.util.ArrayList;

public final class TabPagerAdapter2 extends FragmentPagerAdapter {

    ArrayList<AppPromoFragment> fragments;

    public TabPagerAdapter2(FragmentManager fm, ArrayList<AppPromoFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
