/*
 * Pager adapter that serves prebuilt fragments from one list and tab titles from a parallel list.
 * The page count follows the fragment list, so the title list needs at least as many entries, or
 * getPageTitle throws for the positions past its end.
 */
package com.vf.headershow.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.vf.headershow.fragment.base.BaseFragment;

import java.util.List;

/**
 * Pages of the rank tabs; each page's tab shows the title at the same index.
 */
public class RankFragmentAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragmentList;
    private List<String> titleList;

    public RankFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
