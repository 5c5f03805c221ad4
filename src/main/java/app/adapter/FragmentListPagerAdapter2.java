/*
 * Serves a caller-supplied list of fragments to a ViewPager by position and gives every page a
 * null title. The list is held by reference, so the page count follows its current size, and
 * getItem is only asked for fragments the pager has not yet created.
 */
package app.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public final class FragmentListPagerAdapter2 extends FragmentPagerAdapter {

    List<Fragment> fragments;

    public FragmentListPagerAdapter2(FragmentManager fm, List<Fragment> fragments) {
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

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
