/*
 * A FragmentPagerAdapter over a list of categories. The page count equals the list size, each page
 * is a FragNewsItem built from that category's id and name, and the tab title is the same name.
 */
package com.selmevia.nostaljiafm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selmevia.nostaljiafm.Fragments.FragNewsItem;
import com.selmevia.nostaljiafm.Model.CatModel;

import java.util.ArrayList;

/**
 * One FragNewsItem page per news category, titled with the category's name.
 */
public class NewsViewPager extends FragmentPagerAdapter {

    ArrayList<CatModel> cats;

    public NewsViewPager(FragmentManager fm, ArrayList<CatModel> cats) {
        super(fm);
        // Keeps the caller's list itself, so later changes to it show only after
        // notifyDataSetChanged.
        this.cats = cats;
    }

    @Override
    public Fragment getItem(int i) {
        return FragNewsItem.newInstance(cats.get(i).getId(), cats.get(i).getName());
    }

    @Override
    public int getCount() {
        return cats.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return cats.get(position).getName();
    }
}
