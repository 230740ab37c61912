/*
 * Pager adapter for tabs whose count and titles come from the titles list. It works in one of two
 * modes. It either hands out fragments from a fixed list by position, or it creates instances of a
 * given fragment class and passes each page's position in the arguments under the key index.
 */
package com.cysavik.wansdk.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.List;

public class TabFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    /**
     * Tab bar页面对应的Fragment
     */
    private HashMap<String, T> hashMap = new HashMap<>();
    /**
     * Tab bar页面标题
     */
    private List<String> titles;

    private Class<? extends Fragment> cls;

    private List<Fragment> fragments;

    /**
     * cls needs an accessible no-argument constructor. If reflection fails, the stack trace is
     * printed and the fragment stays null.
     */
    public TabFragmentPagerAdapter(FragmentManager fm, List<String> titles, Class<? extends Fragment> cls) {
        super(fm);
        this.titles = titles;
        this.cls = cls;
    }

    /**
     * The fragment list is indexed by the same positions as titles, so it must hold at least
     * titles.size() entries.
     */
    public TabFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (fragments != null) {
            fragment = fragments.get(position);
        } else {
            String title = titles.get(position);
            // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
            // that position, so new instances are made when a page is first needed.
            fragment = hashMap.get(title);
            if (fragment == null) {
                try {
                    fragment = cls.newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                assert fragment != null;
                fragment.setArguments(bundle);
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
