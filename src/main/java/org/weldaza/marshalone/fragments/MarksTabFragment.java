/*
 * Hosts a ViewPager whose pages depend on the WIDESCREEN argument and the marshalNumber
 * preference. In widescreen it holds only the race info page; otherwise marshal number 0 gets
 * three pages (info, results, marks log) and any other number gets only the marks list. Each page
 * fragment receives rUID copied from this fragment's arguments when present. The inner adapter
 * reads the outer fragment's arguments and marshalNumber, so onCreateView sets marshalNumber
 * before creating the adapter.
 */
package org.weldaza.marshalone.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.weldaza.marshalone.R;

import ru.zalrotix.logger.core.Logger;

public class MarksTabFragment extends Fragment {
    /**
     * Argument key; a missing value reads as false, giving the narrow-screen pages.
     */
    public static final String WIDESCREEN = "WIDESCREEN";

    public ViewPager mViewPager;

    public int marshalNumber;

    /**
     * getItem, getCount and getPageTitle must describe the same pages: one in widescreen, three
     * for marshal number 0, otherwise one.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fManager;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fManager = fm;
            Logger.log(this, "widescreen: " + getArguments().getBoolean(WIDESCREEN));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            // In widescreen only position 0 exists; any other position would yield null.
            if (getArguments().getBoolean(WIDESCREEN)) {
                switch (position) {
                    case 0: //общая информация о гонке
                        Logger.log(this, "add RaceInfoFragment (COMMON) to ViewPager at position " + position);
                        fragment = new RaceInfoFragment();
                        if (getArguments().containsKey("rUID"))
                            bundle.putString("rUID", getArguments().getString("rUID"));
                        fragment.setArguments(bundle);
                        break;
                }
            } else {
                if (marshalNumber == 0) {
                    switch (position) {
                        case 0: //общая информация о гонке
                            Logger.log(this, "add RaceInfoFragment (COMMON) to ViewPager at position " + position);
                            fragment = new RaceInfoFragment();
                            if (getArguments().containsKey("rUID"))
                                bundle.putString("rUID", getArguments().getString("rUID"));
                            fragment.setArguments(bundle);
                            break;
                        case 1: //результаты соревнований
                            Logger.log(this, "add RaceResultsFragment to ViewPager at position " + position);
                            fragment = new RaceResultsFragment();
                            if (getArguments().containsKey("rUID"))
                                bundle.putString("rUID", getArguments().getString("rUID"));
                            // The results page opened from here is editable.
                            bundle.putBoolean("readOnly", false);
                            fragment.setArguments(bundle);
                            break;
                        case 2: //журнал отметок
                            Logger.log(this, "add MarksListFragment to ViewPager at position " + position);
                            fragment = new MarksListFragment();
                            if (getArguments().containsKey("rUID"))
                                bundle.putString("rUID", getArguments().getString("rUID"));
                            fragment.setArguments(bundle);
                            break;
                    }
                } else {
                    // getCount is 1 here, so only position 0 reaches this branch.
                    Logger.log(this, "add MarksListFragment to ViewPager at position " + position);
                    fragment = new MarksListFragment();
                    if (getArguments().containsKey("rUID"))
                        bundle.putString("rUID", getArguments().getString("rUID"));
                    fragment.setArguments(bundle);
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            if (getArguments().getBoolean(WIDESCREEN))
                return 1;

            if (marshalNumber == 0)
                return 3;

            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The arrows point towards the neighbouring pages in the three-page layout.
            if (getArguments().getBoolean(WIDESCREEN)) {
                switch (position) {
                    case 0:
                        return getString(R.string.s_info);
                }
            } else {
                if (marshalNumber == 0) {
                    switch (position) {
                        case 0:
                            return getString(R.string.s_info) + " >";
                        case 1:
                            return "< " + getString(R.string.s_race_results) + " >";
                        case 2:
                            return "< " + getString(R.string.s_marks);
                    }
                } else {
                    return getString(R.string.s_marks);
                }
            }

            // Reached only for positions outside the current page layout.
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(this);
        View rootView = inflater.inflate(R.layout.fragment_race_tabs, container, false);
        // Must be read before the adapter is created, since the adapter's count and pages depend
        // on it.
        marshalNumber = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("marshalNumber", 0);

        mViewPager = rootView.findViewById(R.id.container);
        mViewPager.setAdapter(new SectionsPagerAdapter(getParentFragmentManager()));
        // Keeps up to three pages on each side alive, so every page of the three-page layout stays
        // created while swiping.
        mViewPager.setOffscreenPageLimit(3);

        // Narrow screens start on page 1, the results page when there are three pages; with one
        // page ViewPager clamps the index to page 0.
        if (getArguments().getBoolean(WIDESCREEN)) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }

        return rootView;
    }
}
