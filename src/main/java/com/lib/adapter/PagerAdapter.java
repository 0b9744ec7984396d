/*
 * Keeps home's pages and their titles in two lists, and serves them to a FragmentStatePagerAdapter
 * by index.
 */
package com.lib.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Home's pager pages, in the order they are added.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * fragments and titles are parallel lists that addFragment keeps index-aligned, so position n
     * of one matches position n of the other.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count is the fragment count; MainActivity's bounds checks rely on it.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
