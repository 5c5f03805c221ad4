/*
 * Serves tab pages from a list of maps, each giving a Fragment under "fragment" and a title under
 * "title". Values are cast, so a missing key gives null and a wrong type throws
 * ClassCastException.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<HashMap<String, Object>> pages;

    public TabPagerAdapter(FragmentManager fm, ArrayList<HashMap<String, Object>> pageArrayList) {
        super(fm);
        this.pages = pageArrayList;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) pages.get(position).get("fragment");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) pages.get(position).get("title");
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so changes to the page
        // list always show.
        return POSITION_NONE;
    }
}
