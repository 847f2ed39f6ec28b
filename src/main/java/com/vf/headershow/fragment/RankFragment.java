/*
 * Builds a three-tab ranking screen in which each tab is a RankChildFragment created with one
 * title, and a ViewPager paired with a TabLayout switches between them. handleEvent looks up the
 * two views first and then builds the fragments and adapter, so fragmentChange relies on vp_pager
 * and tab_title already being set.
 */
package com.vf.headershow.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.vf.headershow.R;
import com.vf.headershow.adapter.RankFragmentAdapter;
import com.vf.headershow.fragment.base.BaseFragment;
import com.vf.headershow.fragment.base.CommonFragment;
import com.vf.headershow.fragment.rankChildFragment.RankChildFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RankFragment extends CommonFragment {
    private ViewPager vp_pager;
    private TabLayout tab_title;
    private RankFragmentAdapter rankFragmentAdapter;
    private int[] tabImg;
    private LinkedList<BaseFragment> list_fragment;
    private List<String> list_title;


    @Override
    public int getLayout() {
        return R.layout.fragment_rank;
    }

    @Override
    public void handleEvent() {
        initControls();
        fragmentChange();
    }

    private void initControls() {
        tab_title = (TabLayout) findView(R.id.tabLayout);
        vp_pager = (ViewPager) findView(R.id.viewPager);
        // The array holds three icons, and its length of 3 also sets the offscreen page limit
        // below, so all three tab pages stay attached while swiping.
        tabImg = new int[3];
        tabImg[0] = R.drawable.ic_access_time_black_24dp;
        tabImg[1] = R.drawable.ic_directions_car_black_24dp;
        tabImg[2] = R.drawable.ic_assignment_black_24dp;
        vp_pager.setOffscreenPageLimit(tabImg.length);
    }

    private void fragmentChange() {
        list_fragment = new LinkedList<>();
        list_title = new ArrayList<>();
        // The order of these titles fixes the page order, and each child fragment compares its
        // title against these same strings to choose its query and layout.
        list_title.add("女神榜");
        list_title.add("男神榜");
        list_title.add("综合榜");
        list_fragment.addLast(BaseFragment.newInstance(list_title.get(0), RankChildFragment.class));
        list_fragment.addLast(BaseFragment.newInstance(list_title.get(1), RankChildFragment.class));
        list_fragment.addLast(BaseFragment.newInstance(list_title.get(2), RankChildFragment.class));
        // Fragments and titles go to the adapter as parallel lists, so index i of one matches
        // index i of the other.
        rankFragmentAdapter = new RankFragmentAdapter(getActivity().getSupportFragmentManager(), list_fragment, list_title);
        vp_pager.setAdapter(rankFragmentAdapter);
        // This is called after setAdapter so that the tabs are built from the adapter's pages.
        tab_title.setupWithViewPager(vp_pager);
        // size() - 1 is 2, so the screen opens on the third tab, 综合榜.
        vp_pager.setCurrentItem(list_fragment.size() - 1);
    }


}
