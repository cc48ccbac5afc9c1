/*
 * Shows one race as a swipeable set of two to four pages: race profile, competitor list, then team
 * standings and/or map, depending on the "useTrackers" and "teamStandings" arguments. The fragment
 * reads the race id, role and starting page from its arguments and builds an OrgPagerAdapter over
 * them. It reports each page change, and the page showing when it is destroyed, to the hosting
 * activity through Pager. Page 0 switches between a view fragment and an edit fragment: the
 * adapter's listener replaces the cached page-0 fragment, and notifyDataSetChanged with
 * getItemPosition makes the pager swap it in.
 */
package org.weldaza.marshalone.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.objects.enums.RegistrationSortBy;
import org.weldaza.marshalone.objects.enums.Role;

import ru.zalrotix.logger.core.Logger;

public class RaceTabFragment extends Fragment {
    /**
     * Argument key for the page to open on; the activity can keep the value it receives in
     * getSelectedPageOnDestroy and pass it back here.
     */
    public static final String SELECTED_PAGE = "SELECTED_PAGE";
    public ViewPager mViewPager;
    private Role role = Role.SPECTATOR;
    private String rUID = "";

    /**
     * The hosting activity is expected to implement this; if it does not, the cast fails and both
     * callbacks are skipped without error.
     */
    public interface Pager {
        void onPageChange(int pageNumber);
        void getSelectedPageOnDestroy(int pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(this);
        View rootView = inflater.inflate(R.layout.fragment_race_tabs, container, false);
        // getArguments() must be non-null here, and "role" must be an exact Role constant name, or
        // Role.valueOf throws IllegalArgumentException.
        rUID = getArguments().getString("rUID", "");
        role = Role.valueOf(getArguments().getString("role", Role.SPECTATOR.name()));
        mViewPager = rootView.findViewById(R.id.container);
        // The adapter gets the parent fragment manager, and the listener's remove transactions
        // later go through that same manager.
        mViewPager.setAdapter(new OrgPagerAdapter(getParentFragmentManager(), getArguments().getBoolean("useTrackers", false), getArguments().getBoolean("teamStandings", false)));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            public void onPageSelected(int position) {
                // Any exception, including the ClassCastException when the activity is not a
                // Pager, is swallowed, so page changes simply go unreported.
                try {
                    ((Pager)requireActivity()).onPageChange(position);
                }
                catch(Exception ignore) {}
            }
        });

        // Ten is more than the four-page maximum, so every page stays alive once created and the
        // profile fragment keeps its state while the user is on other pages.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setCurrentItem(getArguments().getInt(SELECTED_PAGE, 0));
        return rootView;
    }

    public interface RaceProfileFragmentListener extends Parcelable {
        void onEditButton();
        void onSaveButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mViewPager is null if onCreateView never ran; the NullPointerException is caught along
        // with a failed cast.
        try {
            ((Pager)requireActivity()).getSelectedPageOnDestroy(mViewPager.getCurrentItem());
        }
        catch(Exception ignore) {}
    }

    /**
     * Maps page positions to fragments from the two flags, and keeps page 0 in
     * mFragmentRaceProfile so the view/edit swap survives calls to getItem.
     */
    public class OrgPagerAdapter extends FragmentStatePagerAdapter {
        private boolean mUseTrackers;
        private boolean mHasTeamStandings;
        /**
         * Current page-0 fragment, either the view or the edit fragment; getItemPosition compares
         * the pager's old page against its type.
         */
        public Fragment mFragmentRaceProfile;
        RaceProfilePageListener listener = new RaceProfilePageListener();
        private final FragmentManager mFragmentManager;

        public OrgPagerAdapter(FragmentManager fm, boolean useTrackers, boolean hasTeamStandings) {
            // Flag 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the visible page reaches
            // RESUMED, and the others stop at STARTED.
            super(fm, 1);
            mFragmentManager = fm;
            mUseTrackers = useTrackers;
            mHasTeamStandings = hasTeamStandings;
        }

        public void setUseTrackers(boolean useTrackers) {
            mUseTrackers = useTrackers;
            notifyDataSetChanged();
        }

        public void setHasTeamStandings(boolean hasTeamStandings) {
            mHasTeamStandings = hasTeamStandings;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            args.putString("rUID", rUID);
            args.putString("role", role.name());
            if( role == Role.MAIN_ORG )
                args.putBoolean("readOnly", false);
            else
                args.putBoolean("readOnly", true);
            switch (position) {
                case 0:
                    // Returning the cached fragment is what lets onEditButton's new edit fragment
                    // come back from getItem(0) after notifyDataSetChanged.
                    if (mFragmentRaceProfile == null) {
                        fragment = RaceProfileViewFragment.Companion.newInstance(rUID, role, listener);
                        mFragmentRaceProfile = fragment;
                    }
                    else
                        fragment = mFragmentRaceProfile;
                    break;
                case 1:
                    fragment = RegistrationListFragment.Companion.newInstance(rUID, role, RegistrationSortBy.NAME, false);
                    break;
                case 2:
                    // Page 2 holds whichever optional page comes first; for example, trackers
                    // without team standings gives three pages with the map at 2.
                    if (mHasTeamStandings)
                        fragment = RegistrationListFragment.Companion.newInstance(rUID, role, RegistrationSortBy.NAME, true);
                    else
                        fragment = MapViewFragment.Companion.newInstance(rUID, role);
                    break;
                case 3:
                    fragment = MapViewFragment.Companion.newInstance(rUID, role);
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // A profile page restored with the screen still holds the listener of the pager that
            // made it, or none: it becomes this pager's page 0 and takes this pager's listener.
            if (position == 0 && mFragmentRaceProfile == null) {
                mFragmentRaceProfile = (Fragment) item;
                if (item instanceof RaceProfileViewFragment)
                    ((RaceProfileViewFragment) item).setEditButtonListener(listener);
                if (item instanceof RaceProfileEditFragment)
                    ((RaceProfileEditFragment) item).listener = listener;
            }
            return item;
        }

        @Override
        public int getItemPosition(Object object) {
            // A page-0 object whose type no longer matches mFragmentRaceProfile gets
            // POSITION_NONE, so the pager destroys it and asks for position 0 again. Every other
            // page reports UNCHANGED, so flag changes never rebuild pages that already exist.
            if (object instanceof RaceProfileViewFragment && mFragmentRaceProfile instanceof RaceProfileEditFragment)
                return POSITION_NONE;
            if (object instanceof RaceProfileEditFragment && mFragmentRaceProfile instanceof RaceProfileViewFragment)
                return POSITION_NONE;
            return POSITION_UNCHANGED;
        }

        private final class RaceProfilePageListener implements RaceProfileFragmentListener {
            /**
             * The parcel carries no state, and a listener unparcelled after the process was gone
             * has no pager to act on, so it comes back as null; instantiateItem hands the restored
             * page the live pager's listener.
             */
            public static final Creator<RaceProfilePageListener> CREATOR = new Creator<RaceProfilePageListener>() {
                @Override
                public RaceProfilePageListener createFromParcel(Parcel in) {
                    return null;
                }

                @Override
                public RaceProfilePageListener[] newArray(int size) {
                    return new RaceProfilePageListener[0];
                }
            };

            @Override
            public void onEditButton() {
                // The old profile fragment is removed first. mFragmentRaceProfile must then point
                // at the new fragment before notifyDataSetChanged, otherwise getItemPosition still
                // sees a match and the edit page never appears.
                mFragmentManager.beginTransaction().remove(mFragmentRaceProfile).commit();
                mFragmentRaceProfile = new RaceProfileEditFragment(listener);
                Bundle args = new Bundle();
                args.putString("rUID", rUID);
                args.putString("role", role.name());
                // The edit fragment gets its own arguments with readOnly false, whatever the role.
                args.putBoolean("readOnly", false);
                mFragmentRaceProfile.setArguments(args);
                notifyDataSetChanged();
            }

            @Override
            public void onSaveButton() {
                // This reverses onEditButton: the edit page is dropped and a fresh view fragment,
                // built with the same listener, becomes page 0.
                mFragmentManager.beginTransaction().remove(mFragmentRaceProfile).commit();
                mFragmentRaceProfile = RaceProfileViewFragment.Companion.newInstance(rUID, role, listener);
                notifyDataSetChanged();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        }

        @Override
        public int getCount() {
            // Both flags give 4 pages, neither gives 2, and exactly one gives 3; this must agree
            // with the positions that getItem and getPageTitle handle.
            if (mUseTrackers && mHasTeamStandings)
                return 4;
            if (!mUseTrackers && !mHasTeamStandings)
                return 2;
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Arrows mark neighbours: "<" when a page lies to the left and ">" when one lies to
            // the right. For example, team standings without trackers gives "< Teams" with no
            // arrow, because page 2 is the last page.
            switch (position) {
                case 0:
                    return getString(R.string.s_race_details) + " >";
                case 1:
                    if (mUseTrackers || mHasTeamStandings)
                        return "< " + getString(R.string.s_competitors) + " >";
                    else
                        return "< " + getString(R.string.s_competitors);
                case 2:
                    String title = "< ";
                    if (mHasTeamStandings) {
                        title += getString(R.string.teams);
                        if (mUseTrackers)
                            title += " >";
                    }
                    else
                        title += getString(R.string.s_race_map);
                    return title;
                case 3:
                    return "< " + getString(R.string.s_race_map);
            }
            // Positions outside 0–3 have no title.
            return null;
        }
    }
}
