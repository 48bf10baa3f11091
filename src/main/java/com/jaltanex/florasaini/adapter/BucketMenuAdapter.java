/*
 * Feeds a ViewPager its pages from a list of fragments kept by reference. The page count is the
 * list's size, and page n is the list's element n.
 */
package com.jaltanex.florasaini.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The home pager's pages, one per bucket, in the order of the given list. */
public class BucketMenuAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public BucketMenuAdapter(@NonNull FragmentManager fm, ArrayList<Fragment> fragments, int behavior) {
        // behavior goes straight to FragmentPagerAdapter, which uses it to decide how the
        // lifecycle of pages that are not current is run.
        super(fm, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
