/*
 * Runs the race detail screen. It puts a RaceTabFragment pager into race_detail_container and adds
 * a view-less RaceResultsFragment beside it, then routes menu actions, NFC and RFID tag reads and
 * hardware settings between the activity and those fragments. The role passed in the intent, the
 * current page index and flags set by fragment callbacks (setupHardware, hasTeamStandings,
 * onPageChange) together decide which menu items onPrepareOptionsMenu shows. Deleting and copying
 * a race run on plain background threads, and their dialogs and fragment updates are posted back
 * with runOnUiThread. Hardware and display flags survive recreation through the saved-instance
 * bundle, and the selected page is written to the activity's private preferences.
 */
package org.weldaza.marshalone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import dagger.hilt.android.AndroidEntryPoint;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.fragments.MapViewFragment;
import org.weldaza.marshalone.fragments.RaceProfileEditFragment;
import org.weldaza.marshalone.fragments.RaceResultsFragment;
import org.weldaza.marshalone.fragments.RaceTabFragment;
import org.weldaza.marshalone.fragments.RegistrationListFragment;
import org.weldaza.marshalone.objects.enums.ClassProfileAction;
import org.weldaza.marshalone.objects.enums.RaceState;
import org.weldaza.marshalone.objects.enums.RegistrationListFilterMode;
import org.weldaza.marshalone.objects.enums.RegistrationSortBy;
import org.weldaza.marshalone.objects.enums.ResultsType;
import org.weldaza.marshalone.objects.enums.Role;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.marshalone.services.RFIDService;
import org.weldaza.utils.Constants;
import org.weldaza.utils.NFCReader;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Logger;

@AndroidEntryPoint(AppCompatActivity.class)
public class RaceTabActivity extends Hilt_RaceTabActivity implements NFCReader.NFCCallback, RaceProfileEditFragment.Interface, RaceTabFragment.Pager {
    public static final int REQUEST_CAMERA_PERMISSION = 6;
    /**
     * This map and the two below start out empty in onCreate, after the role extra check. If the
     * intent has no role extra they stay null. No shown code fills them.
     */
    public HashMap<String, Competitor> competitorsByNumber;
    public HashMap<String, Competitor> competitorsByUID;
    public HashMap<String, Registration> registrationsByUID;
    /**
     * Shared dialog helper for questions, progress and message boxes. Background threads reach it
     * only through runOnUiThread.
     */
    public MDialog mDialog;
    Vibrator vibrator;
    /**
     * Updated by onPageChange and compared with the page index fields in onPrepareOptionsMenu, so
     * menu visibility follows the page the pager reports.
     */
    int mActivePagePosition = 0;
    /**
     * Request code matched in onRequestPermissionsResult to resume the results export after the
     * storage permission dialog.
     */
    final int REQUEST_CODE_PERMISSIONS = 5;
    /**
     * Race id from the "rUID" extra. showRaceInfo and showDblNum return at once while it is still
     * empty.
     */
    private String rUid = "";
    /**
     * SPECTATOR until onCreate reads the "role" extra. Only MAIN_ORG unlocks the organiser menu
     * items and the start-fee figures.
     */
    private Role role = Role.SPECTATOR;
    private Menu menu;
    /**
     * Together with useRfid and useTrackers below, this stays false until setupHardware or a
     * restored bundle sets it. onResume and onPrepareOptionsMenu read these flags.
     */
    private boolean useNfc;
    private boolean useRfid;
    private boolean useTrackers;
    /**
     * Controls the add-to-team menu item. It is pushed to the pager adapter in hasTeamStandings().
     */
    private boolean hasTeamStandings;
    private boolean showTrackersInfo;
    /**
     * Holds NONE, PRELIMINARY or FINAL, set by the two results menu toggles and passed to the
     * registration list. It is saved under the key "showResultsInfo".
     */
    private ResultsType showResults;
    private boolean showCrewMembers;
    /**
     * Pager positions compared with mActivePagePosition. The team list position never equals the
     * registration list position, so the two checks never pass at once.
     */
    private int raceDetailsPageIndex = 0;
    private int registrationListPageIndex = 1;
    private int teamListPageIndex = 2;
    /**
     * True when the stored race is in RACE_CLOSED state. It hides every organiser editing action
     * in the menu.
     */
    private boolean isClosed = false;
    /**
     * Registered in onCreate, because activity result launchers must be registered before the
     * activity reaches STARTED. The result reloads the registration list.
     */
    private ActivityResultLauncher<Intent> importRegistrationsResultLauncher;

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race_detail);
        // Without the extra, rUid keeps its empty default, and the race lookups below fail or
        // return early.
        if (getIntent().hasExtra("rUID")) {
            rUid = getIntent().getStringExtra("rUID");
        }
        // Without a role extra, onCreate stops right after setContentView. No toolbar, maps,
        // dialog helper, vibrator, fragments or result launcher are set up.
        if (getIntent().hasExtra("role")) {
            role = Role.valueOf(getIntent().getStringExtra("role"));
            if (role == Role.SPECTATOR) {
                raceDetailsPageIndex = 0;
                registrationListPageIndex = 1;
            }
        } else {
            return;
        }
        competitorsByNumber = new HashMap<>();
        competitorsByUID = new HashMap<>();
        registrationsByUID = new HashMap<>();
        // MDialog is tied to this activity's support fragment manager, so its dialogs follow the
        // activity's fragment lifecycle.
        mDialog = MDialog.getInstance(getSupportFragmentManager());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null if no action bar was set, so the toolbar setup is
        // guarded.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.mipmap.ic_launcher);
            actionBar.setTitle(getString(R.string.s_race_details));
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Fragments are added only on first creation. On recreation the fragment manager restores
        // the pager and the results fragment itself, and adding them again would create
        // duplicates.
        if (savedInstanceState == null) {
            getPreferences(MODE_PRIVATE).edit().remove("SELECTED_PAGE").apply();
            // If the race can't be read, the exception is dropped and hasTeamStandings and
            // isClosed keep false, so the screen still opens, with the organiser actions treated
            // as for an open race.
            try {
                Race race = Race.getFromDB(this, rUid);
                hasTeamStandings = race.hasTeamStandings;
                if (race.raceState == RaceState.RACE_CLOSED) isClosed = true;
            } catch (Exception ignored) {
            }
            Bundle arguments = new Bundle();
            arguments.putString("rUID", rUid);
            arguments.putString("role", role.name());
            // At this point useTrackers still holds its initial false, because only setupHardware
            // and a restored bundle assign it.
            arguments.putBoolean("useTrackers", useTrackers);
            arguments.putBoolean("teamStandings", hasTeamStandings);
            arguments.putInt("SELECTED_PAGE", getPreferences(MODE_PRIVATE).getInt("SELECTED_PAGE", raceDetailsPageIndex));
            RaceTabFragment fragment = new RaceTabFragment();
            fragment.setArguments(arguments);
            // commitAllowingStateLoss lets the transaction go through even after state was saved;
            // if the activity is later restored from that earlier state, the added fragment is not
            // part of it.
            // The results are exported through a RaceResultsFragment beside the pages
            // (saveRaceResultsToFile); it has no page and its view is never shown.
            RaceResultsFragment results = new RaceResultsFragment();
            results.setArguments(arguments);
            // Both fragments share one arguments bundle, so the results fragment gets the same
            // race id, role and flags as the pager.
            getSupportFragmentManager().beginTransaction().add(R.id.race_detail_container, fragment).add(results, null).commitAllowingStateLoss();
            // The hardware and display flags are reset after the fragments are built. They are
            // switched on later by setupHardware, hasTeamStandings or the menu toggles.
            // hasTeamStandings returns to false here even after it was read from the race above.
            useNfc = false;
            useRfid = false;
            useTrackers = false;
            hasTeamStandings = false;
            showTrackersInfo = false;
            showResults = ResultsType.NONE;
            showCrewMembers = false;
        } else {
            // The keys match those written in onSaveInstanceState. Each boolean defaults to false
            // when missing.
            useNfc = savedInstanceState.getBoolean("useNfc", false);
            useRfid = savedInstanceState.getBoolean("useRfid", false);
            useTrackers = savedInstanceState.getBoolean("useTrackers", false);
            hasTeamStandings = savedInstanceState.getBoolean("hasTeamStandings", false);
            isClosed = savedInstanceState.getBoolean("isClosed", false);
            showTrackersInfo = savedInstanceState.getBoolean("showTrackersInfo", false);
            // getSerializable returns null when the key is absent, so showResults can be null
            // after a restore.
            showResults = (ResultsType) savedInstanceState.getSerializable("showResultsInfo");
            showCrewMembers = savedInstanceState.getBoolean("showCrewMembers", false);
        }

        importRegistrationsResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a RESULT_OK result from the import screen triggers a reload. A
                    // cancelled import leaves the list as it is.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The fragment is looked up by class, whatever page is showing. If it
                        // isn't present, the reload is skipped.
                        Fragment registrationFragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                        if (registrationFragment != null) {
                            ((RegistrationListFragment) registrationFragment).reloadRegistrationList();
                        }
                    }
                }
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every flag that onCreate resets on a fresh start is saved here. This keeps menu
        // visibility and hardware state the same across rotation.
        outState.putBoolean("useNfc", useNfc);
        outState.putBoolean("useRfid", useRfid);
        outState.putBoolean("useTrackers", useTrackers);
        outState.putBoolean("hasTeamStandings", hasTeamStandings);
        outState.putBoolean("isClosed", isClosed);
        outState.putBoolean("showTrackersInfo", showTrackersInfo);
        outState.putSerializable("showResultsInfo", showResults);
        outState.putBoolean("showCrewMembers", showCrewMembers);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver isn't registered,
        // for example with RFID off. The catch absorbs that. Reader mode is switched off first so
        // that no NFC tag is delivered while the activity is paused.
        try {
            setReaderMode(false);
            unregisterReceiver(receiverRFID);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The RFID service is stopped whether or not RFID was in use. stopService on a service
        // that isn't running just returns false.
        stopService(new Intent(this, RFIDService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reader mode follows useNfc again after onPause turned it off. setReaderMode also shows
        // the NFC-disabled toast when NFC is wanted but off.
        setReaderMode(useNfc);
        // The receiver is registered again only when RFID is in use. RECEIVER_NOT_EXPORTED limits
        // it to broadcasts from this app, and the action string must match the one checked in
        // onReceive.
        if (useRfid) {
            androidx.core.content.ContextCompat.registerReceiver(this, receiverRFID, new IntentFilter("org.marshalone.rfid"), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.race_tab_activity_menu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);
        // The menu is kept so that onOptionsItemSelected can look up and re-dispatch the
        // sort-by-results item after a results toggle.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Organiser actions need MAIN_ORG, a race that isn't closed, and any page except the team
        // list. For example, a MAIN_ORG on page 1 of an open race sees this group and the select
        // item below, and sees add-to-team only when hasTeamStandings is true.
        menu.findItem(R.id.raceActionsMenuGroup).setVisible(role == Role.MAIN_ORG && mActivePagePosition != teamListPageIndex && !isClosed);
        menu.findItem(R.id.mnuSelectRegistrations).setVisible(role == Role.MAIN_ORG && mActivePagePosition == registrationListPageIndex && !isClosed);
        menu.findItem(R.id.mnuAddToTeam).setVisible(role == Role.MAIN_ORG && hasTeamStandings && mActivePagePosition == registrationListPageIndex && !isClosed);

        // Sorting and showing registrations are offered only on the registration list page. The
        // sort handlers in onOptionsItemSelected rely on this when they cast the active fragment.
        menu.findItem(R.id.sortRegistrationsMenuItem).setVisible(mActivePagePosition == registrationListPageIndex);
        menu.findItem(R.id.mnuSortByPaidAndConfirmed).setVisible(role == Role.MAIN_ORG);
        menu.findItem(R.id.filterRegistrationsMenuItem).setVisible(mActivePagePosition == registrationListPageIndex && role == Role.MAIN_ORG);
        // The trackers filter appears only while the trackers-info item is checked. That check
        // state is toggled in onOptionsItemSelected and reflected here on the next menu
        // preparation.
        menu.findItem(R.id.filterTrackersMenuItem).setVisible(useTrackers && menu.findItem(R.id.mnuTrackersInfo).isChecked());
        menu.findItem(R.id.mnuNoTrackerCompetitors).setVisible(useTrackers);
        // Each "no tag" filter is shown only when its hardware is in use, as set through
        // setupHardware.
        menu.findItem(R.id.mnuNoNfcTagCompetitors).setVisible(useNfc);
        menu.findItem(R.id.mnuNoRfidTagCompetitors).setVisible(useRfid);
        menu.findItem(R.id.mnuTrackerControl).setVisible(mActivePagePosition == registrationListPageIndex && useTrackers && role == Role.MAIN_ORG);
        menu.findItem(R.id.showRegistrationsMenuItem).setVisible(mActivePagePosition == registrationListPageIndex);
        boolean hasCrewClasses = false;
        // The crew item depends on whether the registration list reports crew classes. If that
        // fragment isn't found, the item stays hidden.
        Fragment fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
        if (fragment != null) {
            hasCrewClasses = ((RegistrationListFragment) fragment).getHasCrewClasses();
        }
        menu.findItem(R.id.mnuCrewInfo).setVisible(hasCrewClasses);
        menu.findItem(R.id.mnuTrackersInfo).setVisible(useTrackers && role == Role.MAIN_ORG);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every menu tap is logged with its title before dispatch.
        Logger.log(this, "menu: " + item.getTitle());
        switch (id) {
            // Deleting results takes two confirmations in a row. Only a positive answer to both
            // starts the work, which runs on a new thread so the database calls stay off the UI
            // thread.
            case R.id.mnuDeleteRaceResults:
                mDialog.showQuest("", getString(R.string.msg_delete_race_results), (dialog, which) -> {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        mDialog.showQuest("", getString(R.string.msg_delete_race_results_confirmation), (dialog1, which1) -> {
                            if (which1 == Dialog.BUTTON_POSITIVE) {
                                mDialog.showProgress("", getString(R.string.s_wait));
                                new Thread(() -> {
                                    // deleteRaceResults shows its own error box on failure. The
                                    // list reload and the success toast happen only when it
                                    // returns true.
                                    if (deleteRaceResults()) {
                                        try {
                                            runOnUiThread(() -> {
                                                Fragment registrationListFragment = getFragmentFromRaceTabByClass(this, RegistrationListFragment.class);
                                                if (registrationListFragment != null) {
                                                    ((RegistrationListFragment) registrationListFragment).reloadRegistrationList();
                                                }
                                            });
                                        } catch (Exception ignore) {
                                        }
                                        runOnUiThread(() -> Toast.makeText(this, getString(R.string.msg_race_results_deleted), Toast.LENGTH_SHORT).show());
                                    }
                                    // The progress dialog is hidden after both success and
                                    // failure, so it never stays on screen.
                                    runOnUiThread(() -> mDialog.hide());
                                }).start();
                            }
                        });
                    }
                });
                break;
            case R.id.mnuDeleteRace:
                //confirmation
                mDialog.showQuest("", getString(R.string.msg_delete_race), (dialog, which) -> {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        // As with results deletion, a second confirmation is needed before the
                        // race is deleted on a background thread.
                        mDialog.showQuest("", getString(R.string.msg_delete_race_confirmation), (dialog1, which1) -> {
                            if (which1 == Dialog.BUTTON_POSITIVE) {
                                mDialog.showProgress("", getString(R.string.s_wait));
                                new Thread(() -> {
                                    // After a successful delete, the activity navigates up to the
                                    // race list, because the race it showed no longer exists.
                                    if (deleteRace()) {
                                        runOnUiThread(() -> {
                                            NavUtils.navigateUpTo(this, new Intent(this, RaceListActivity.class));
                                            Toast.makeText(this, getString(R.string.msg_race_deleted), Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                    runOnUiThread(() -> mDialog.hide());
                                }).start();
                            }
                        });
                    }
                });
                break;
            case android.R.id.home:
                // Up navigation goes to RaceListActivity.
                NavUtils.navigateUpTo(this, new Intent(this, RaceListActivity.class));
                break;
            case R.id.saveRaceResults:
                // Both storage permissions must already be granted for the export to start at
                // once. Otherwise they are requested, the method returns false, and
                // onRequestPermissionsResult resumes the export.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveRaceResultsToFile();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
                    return false;
                }
                break;
            case R.id.mnuChkDblNum:
                showDblNum();
                break;
            case R.id.mnuRaceInfo:
                showRaceInfo();
                break;
            case R.id.mnuCopyRace:
                // Copying asks once and then runs copyRace on a new thread. copyRace reports
                // success or failure itself.
                mDialog.showQuest("", getString(R.string.msg_copy_race_question), (dialog, which) -> {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        mDialog.showProgress("", getString(R.string.s_wait));
                        new Thread(() -> {
                            copyRace();
                            runOnUiThread(() -> mDialog.hide());
                        }).start();
                    }
                });
                break;
            case R.id.mnuDownloadDataFromTracker:
                // The tracker download screen gets only the race id.
                Intent intentTracker = new Intent(this, TrackerActivity.class);
                intentTracker.putExtra("rUID", rUid);
                startActivity(intentTracker);
                break;
            case R.id.mnuSortByRegistrationTime:
                // The cast assumes the active page is the registration list, which the sort
                // submenu's visibility guarantees. The checked item then marks the current sort
                // order.
                if (getActiveFragmentFromRaceTab(this) != null) {
                    ((RegistrationListFragment) getActiveFragmentFromRaceTab(this)).setSort(RegistrationSortBy.REGISTRATION_TIME);
                    item.setChecked(true);
                }
                break;
            case R.id.mnuSortByNumber:
                if (getActiveFragmentFromRaceTab(this) != null) {
                    ((RegistrationListFragment) getActiveFragmentFromRaceTab(this)).setSort(RegistrationSortBy.NUMBER);
                    item.setChecked(true);
                }
                break;
            case R.id.mnuSortByName:
                if (getActiveFragmentFromRaceTab(this) != null) {
                    ((RegistrationListFragment) getActiveFragmentFromRaceTab(this)).setSort(RegistrationSortBy.NAME);
                    item.setChecked(true);
                }
                break;
            case R.id.mnuSortByResults:
                if (getActiveFragmentFromRaceTab(this) != null) {
                    ((RegistrationListFragment) getActiveFragmentFromRaceTab(this)).setSort(RegistrationSortBy.RESULTS);
                    item.setChecked(true);
                }
                break;
            case R.id.mnuSelectAllVisible:
                // Selection, class, team and filter actions find the registration list by class
                // instead of by current page. They do nothing when it isn't present.
                Fragment fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).manageRegistrationsSelection(RegistrationListFragment.SelectionMode.VISIBLE);
                }
                break;
            case R.id.mnuSelectAll:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).manageRegistrationsSelection(RegistrationListFragment.SelectionMode.ALL);
                }
                break;
            case R.id.mnuDeselectAll:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).manageRegistrationsSelection(RegistrationListFragment.SelectionMode.NOTHING);
                }
                break;
            case R.id.mnuChangeClass:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).changeSelectedCompetitorsClass();
                }
                break;
            case R.id.mnuAddToTeam:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).addToTeam();
                }
                break;
            case R.id.mnuNoTrackerCompetitors:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                // Each filter passes empty search text together with a filter mode, so only the
                // mode selects registrations.
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.NO_TRACKER);
                }
                break;
            case R.id.mnuNoNfcTagCompetitors:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.NO_NFC_TAG);
                }
                break;
            case R.id.mnuNoRfidTagCompetitors:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.NO_RFID_TAG);
                }
                break;
            case R.id.mnuNoTechCheckCompetitors:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.NO_TECH_CHECK);
                }
                break;
            case R.id.mnuUnconfirmedCompetitors:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.UNCONFIRMED);
                }
                break;
            case R.id.mnuAssignNumbersByRegistrationTime:
                // Renumbering by registration time takes one confirmation and then runs on the UI
                // thread through the registration list.
                mDialog.showQuest("", getString(R.string.msg_assign_numbers_by_registration_time), (dialog, which) -> {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        Fragment fragmentRegistrationList = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                        if (fragmentRegistrationList != null) {
                            ((RegistrationListFragment) fragmentRegistrationList).assignNumbersByRegistrationTime();
                        }
                    }
                });
                break;
            case R.id.mnuAddClass:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).openClassProfile("", ClassProfileAction.CREATE_NEW);
                }
                break;
            case R.id.mnuUnpaidCompetitors:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.UNPAID);
                }
                break;
            case R.id.mnuRegisteredToday:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.REGISTERED_TODAY);
                }
                break;
            case R.id.mnuTodayBirthday:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.BIRTHDAY_TODAY);
                }
                break;
            case R.id.mnuRegisteredLastTwoDays:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.REGISTERED_LAST_TWO_DAYS);
                }
                break;
            case R.id.mnuRegisteredLastWeek:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.REGISTERED_LAST_WEEK);
                }
                break;
            case R.id.mnuWithDnf:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.WITH_DNF);
                }
                break;
            case R.id.mnuWithPenalty:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.WITH_PENALTY);
                }
                break;
            case R.id.mnuDischargedTrackers:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.DISCHARGED_TRACKERS);
                }
                break;
            case R.id.mnuUnreturnedTrackers:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.UNRETURNED_TRACKERS);
                }
                break;
            case R.id.mnuNotStarted:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.NOT_STARTED);
                }
                break;
            case R.id.mnuNotFinished:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).filterRegistrationList("", RegistrationListFilterMode.NOT_FINISHED);
                }
                break;
            case R.id.mnuMarkTrackerAsReturned:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).scanTrackerQrForReturn();
                }
                break;
            case R.id.mnuImportRegistrationsFromFile:
                Intent importIntent = new Intent(this, ImportRegistrationsFromFile.class);
                importIntent.putExtra("rUID", rUid);
                // The import screen's result comes back to the launcher registered in onCreate,
                // which reloads the list on RESULT_OK.
                importRegistrationsResultLauncher.launch(importIntent);
                break;
            case R.id.mnuTrackersInfo:
                // The item is checkable, so its checked state is flipped by hand and then copied
                // into the field that onSaveInstanceState keeps.
                item.setChecked(!item.isChecked());
                showTrackersInfo = item.isChecked();
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).showTrackersInfo(showTrackersInfo);
                }
                break;
            case R.id.mnuSwitchTrackersOn:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).sendTrackerCommand(RegistrationListFragment.TrackerCommands.SWITCH_ON);
                }
                break;
            case R.id.mnuSwitchTrackersOff:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).sendTrackerCommand(RegistrationListFragment.TrackerCommands.SWITCH_OFF);
                }
                break;
            case R.id.mnuResetTrackersToNow:
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).sendTrackerCommand(RegistrationListFragment.TrackerCommands.RESET_TO_NOW);
                }
                break;
            case R.id.mnuFinalResultsInfo:
                item.setChecked(!item.isChecked());
                // When checked, final results are shown; unchecking sets NONE. For example,
                // checking the item sets showResults to FINAL and passes it to the list.
                if (item.isChecked()) showResults = ResultsType.FINAL;
                else showResults = ResultsType.NONE;
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).showResults(showResults);
                }
                // After a results toggle, the method calls itself with the sort-by-results item so
                // the list is re-sorted by results and that sort item becomes checked. This needs
                // the menu kept in onCreateOptionsMenu.
                onOptionsItemSelected(menu.findItem(R.id.mnuSortByResults));
                break;
            case R.id.mnuPreliminaryResultsInfo:
                item.setChecked(!item.isChecked());
                if (item.isChecked()) showResults = ResultsType.PRELIMINARY;
                else showResults = ResultsType.NONE;
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).showResults(showResults);
                }
                // As for final results, the list is re-sorted by results after the preliminary
                // toggle.
                onOptionsItemSelected(menu.findItem(R.id.mnuSortByResults));
                break;
            case R.id.mnuCrewInfo:
                item.setChecked(!item.isChecked());
                // The crew toggle is saved in showCrewMembers and passed to the registration list.
                showCrewMembers = item.isChecked();
                fragment = Service.getFragmentFromTabs(this, RegistrationListFragment.class, R.id.race_detail_container);
                if (fragment != null) {
                    ((RegistrationListFragment) fragment).showCrewMembers(showCrewMembers);
                }
                break;
            case R.id.mnuSortByPaidAndConfirmed:
                // This sort item is shown only to MAIN_ORG. Like the other sorts, it casts the
                // active page fragment to the registration list.
                if (getActiveFragmentFromRaceTab(this) != null) {
                    ((RegistrationListFragment) getActiveFragmentFromRaceTab(this)).setSort(RegistrationSortBy.PAYED_AND_CONFIRMED);
                    item.setChecked(true);
                }
                break;
        }
        // All handled items, except the permission request path, fall through to the superclass
        // call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only this request code resumes the export. Other codes go to the superclass.
            case REQUEST_CODE_PERMISSIONS: {
                // Any denied storage permission stops the export without a message. For example,
                // WRITE granted and READ denied returns here. If the arrays are empty, the loop
                // does nothing and the export runs.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            return;
                        }
                    }
                }
                saveRaceResultsToFile();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the registration list's checking mode when it is active. Only
        // otherwise does the default back handling run.
        Fragment fragment = getActiveFragmentFromRaceTab(this);
        if (fragment != null) {
            if (fragment.getClass().equals(RegistrationListFragment.class)) {
                if (((RegistrationListFragment) fragment).getCheckingMode()) {
                    ((RegistrationListFragment) fragment).cancelCheckingMode();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void getSelectedPageOnDestroy(int position) {
        // The position goes to the same "SELECTED_PAGE" key that onCreate clears and reads when
        // building the pager arguments.
        getPreferences(MODE_PRIVATE).edit().putInt("SELECTED_PAGE", position).apply();
    }

    @Override
    public void onPageChange(int activePagePosition) {
        // Only the stored position changes here. Menu items that depend on it update at the next
        // onPrepareOptionsMenu.
        mActivePagePosition = activePagePosition;
        // On every page change, the race profile page is asked to correct its scroll offset, if
        // that fragment exists.
        Fragment fragment = Service.getFragmentFromTabs(this, RaceProfileEditFragment.class, R.id.race_detail_container);
        if (fragment != null) {
            ((RaceProfileEditFragment) fragment).fixScrollOffset();
        }
    }

    /**
     * Maps the pager's current item to a fragment class: 0 profile, 1 registrations, 2 results, 3
     * map. It then returns the first fragment of exactly that class in the manager that holds the
     * RaceTabFragment, which is the activity's own manager and also holds the view-less
     * RaceResultsFragment. Positions above 3 leave the class null, nothing matches, and null is
     * returned. Because getClass().equals is used, subclasses never match.
     */
    private Fragment getActiveFragmentFromRaceTab(AppCompatActivity activity) {
        RaceTabFragment raceTabFragment = (RaceTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.race_detail_container);
        Class fragmentClass = null;
        if (raceTabFragment != null) {
            // Both role branches map positions the same way.
            if (role == Role.MAIN_ORG) {
                switch (raceTabFragment.mViewPager.getCurrentItem()) {
                    case 0:
                        fragmentClass = RaceProfileEditFragment.class;
                        break;
                    case 1:
                        fragmentClass = RegistrationListFragment.class;
                        break;
                    case 2:
                        fragmentClass = RaceResultsFragment.class;
                        break;
                    case 3:
                        fragmentClass = MapViewFragment.class;
                        break;
                }
            } else {
                switch (raceTabFragment.mViewPager.getCurrentItem()) {
                    case 0:
                        fragmentClass = RaceProfileEditFragment.class;
                        break;
                    case 1:
                        fragmentClass = RegistrationListFragment.class;
                        break;
                    case 2:
                        fragmentClass = RaceResultsFragment.class;
                        break;
                    case 3:
                        fragmentClass = MapViewFragment.class;
                        break;
                }
            }
            for (Fragment fragment : raceTabFragment.getParentFragmentManager().getFragments()) {
                if (fragment != null) {
                    if (fragment.getClass().equals(fragmentClass)) {
                        return fragment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first fragment of exactly the given class in the activity's manager, whatever
     * page is showing. It is used after results deletion to reach the registration list.
     */
    private Fragment getFragmentFromRaceTabByClass(AppCompatActivity activity, Class fragmentClass) {
        RaceTabFragment raceTabFragment = (RaceTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.race_detail_container);
        for (Fragment fragment : raceTabFragment.getParentFragmentManager().getFragments()) {
            if (fragment != null) {
                if (fragment.getClass().equals(fragmentClass)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    @Override
    public void customizeActivityForRace(String raceName, String raceLogoPath) {
        // The title is set at once. The logo is loaded asynchronously by Picasso into an anonymous
        // Target, and the launcher icon is used while loading and on failure.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(raceName);
            Picasso.get().load(raceLogoPath).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The launcher icon is decoded only to learn its height and is then recycled.
                    // For example, if it decodes 144 pixels high, the race logo is scaled to at
                    // most that height with its aspect ratio kept.
                    Bitmap defaultLogo = BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher);
                    int maxLogoHeight = defaultLogo.getHeight();
                    defaultLogo.recycle();
                    Bitmap scaledBitmap = Service.scaleBitmapKeepAspectRatio(bitmap, maxLogoHeight, true);
                    Drawable logo = new BitmapDrawable(getBaseContext().getResources(), scaledBitmap);
                    actionBar.setLogo(logo);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    actionBar.setLogo(R.mipmap.ic_launcher);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    actionBar.setLogo(R.mipmap.ic_launcher);
                }
            });
        }
    }

    @Override
    public void setupHardware(boolean useNfc, boolean useRfid, boolean useTrackers) {
        // Fragments call this to report the race's hardware settings. The flags are stored first,
        // because setupRfid and setupNfc read the fields and not the parameters.
        this.useNfc = useNfc;
        this.useRfid = useRfid;
        this.useTrackers = useTrackers;
        setupRfid();
        setupNfc();
        // The tracker flag is pushed to the pager adapter, which is cast to OrgPagerAdapter, so
        // the pages can follow it. With no pager fragment or adapter, only the flags and hardware
        // change.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.race_detail_container);
        if (fragment != null) {
            PagerAdapter adapter = ((RaceTabFragment) fragment).mViewPager.getAdapter();
            if (adapter != null) {
                ((RaceTabFragment.OrgPagerAdapter) adapter).setUseTrackers(useTrackers);
            }
        }
    }

    @Override
    public void hasTeamStandings(boolean hasTeamStandings) {
        // The new value is stored and passed to the pager adapter. The menu is invalidated only
        // when the pager fragment exists, so the add-to-team item's visibility updates.
        this.hasTeamStandings = hasTeamStandings;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.race_detail_container);
        if (fragment != null) {
            PagerAdapter adapter = ((RaceTabFragment) fragment).mViewPager.getAdapter();
            if (adapter != null) {
                ((RaceTabFragment.OrgPagerAdapter) adapter).setHasTeamStandings(hasTeamStandings);
            }
            invalidateOptionsMenu();
        }
    }

    private void setupRfid() {
        // When RFID is on, the reader service is started with the values 17 and 5 under the
        // "TXpower" and "EPCwait" extras, and tag broadcasts are received until onPause. When it
        // is off, the service is stopped and the receiver unregistered. The exception from
        // unregistering a receiver that isn't registered is absorbed.
        if (useRfid) {
            Intent intent = new Intent(this, RFIDService.class);
            int TXpower_dBm = 17;
            intent.putExtra("TXpower", TXpower_dBm);
            int EPCwait_sec = 5;
            intent.putExtra("EPCwait", EPCwait_sec);
            startService(intent);
            androidx.core.content.ContextCompat.registerReceiver(this, receiverRFID, new IntentFilter("org.marshalone.rfid"), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            try {
                stopService(new Intent(this, RFIDService.class));
                unregisterReceiver(receiverRFID);
            } catch (Exception ignored) {
            }

        }
    }

    private void setupNfc() {
        // nfcSupport is set to true before setReaderMode runs. This lets setReaderMode show the
        // no-NFC toast again on a device without an adapter each time the hardware is set up.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("nfcSupport", true);
        editor.apply();
        setReaderMode(useNfc);
    }

    /**
     * Runs on the background thread started from the menu. On a database error, the message box is
     * posted to the UI thread and false tells the caller to skip navigation.
     */
    private boolean deleteRace() {
        try {
            Race.getFromDB(this, rUid).deleteFromDB();
            return true;
        } catch (Exception e) {
            runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
            return false;
        }
    }

    /**
     * Clears the results of every registration of the race and then all of the race's marks. The
     * first exception stops the work, shows the database error box, and returns false.
     */
    private boolean deleteRaceResults() {
        try {
            ArrayList<Registration> regs = Race.getRegistrationsList(this, rUid);
            for (int i = 0; i < regs.size(); i++) {
                regs.get(i).deleteResultsFromDB();
            }
            Race.deleteAllMarksFromDB(this, rUid);
            return true;
        } catch (Exception e) {
            runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
            return false;
        }
    }

    /**
     * Runs on a background thread. If the race can't be read, the error box is posted and the
     * method returns without copying. Registrations that fail to load only skip the registration,
     * crew and team parts.
     */
    private void copyRace() {
        Race race = null;
        ArrayList<Registration> reg = null;

        try {
            race = Race.getFromDB(this, rUid);
            reg = Race.getRegistrationsList(this, rUid, "", "", "", 0L, -1, null, null);
        } catch (Exception e) {
            runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
        }
        if (race == null) return;
        try {
            // The copied race is saved first and then its classes and marshals. Classes are
            // indexed by name so each source registration can be moved to the matching class of
            // the copy.
            Race newRace = race.copy();
            newRace.saveToDB();
            HashMap<String, ClassR> classRHashMap = new HashMap<>();
            for (int i = 0; i < newRace.classRs.size(); i++) {
                newRace.classRs.get(i).saveToDB();
                classRHashMap.put(newRace.classRs.get(i).name, newRace.classRs.get(i));
            }
            for (int i = 0; i < newRace.marshals.size(); i++) {
                newRace.marshals.get(i).saveToDB();
            }
            if (reg != null) {
                for (int i = 0; i < reg.size(); i++) {
                    // A registration is skipped when it has no class or when its class name has no
                    // class in the copy. For example, with copied classes "A" and "B", a
                    // registration in class "C" isn't copied.
                    if (reg.get(i).clss == null || classRHashMap.get(reg.get(i).clss.name) == null) continue;
                    // The new registration takes a copied competitor and the copy's class. Only
                    // the fields assigned below are carried over from the source registration.
                    Registration regCopy = Registration.createNew(this, newRace.rUID, reg.get(i).competitor.copy(), classRHashMap.get(reg.get(i).clss.name));
                    regCopy.registrationConfirmed = reg.get(i).registrationConfirmed;
                    regCopy.gpsTracker = reg.get(i).gpsTracker;
                    regCopy.info = reg.get(i).info;
                    regCopy.nfc = reg.get(i).nfc;
                    regCopy.rfid = reg.get(i).rfid;
                    regCopy.clSensor = reg.get(i).clSensor;
                    regCopy.number = reg.get(i).number;
                    regCopy.orgComment = reg.get(i).orgComment;
                    regCopy.saveToDB();

                    // Crew rows of the source registration are read by race, competitor and class.
                    // Each value passes through sqlLiteral so it becomes a quoted SQL string.
                    String sqlQuery = "SELECT * FROM Crew WHERE rUID = " + sqlLiteral(rUid) + " AND cUID = " + sqlLiteral(reg.get(i).competitor.cUID) + " AND clUID = " + sqlLiteral(reg.get(i).clss.clUID);
                    DataCursor c = Service.querySQL(this, sqlQuery);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                // Each crew row is written for the new race with the copy's
                                // competitor and class ids and the same crew id. It is then queued
                                // twice for exchange: once as the SQL text, and once as a
                                // pipe-joined record with a tag.
                                String crewInsertQuery = "INSERT OR REPLACE INTO Crew VALUES (" + sqlLiteral(newRace.rUID) + "," + sqlLiteral(regCopy.competitor.cUID) + "," + sqlLiteral(regCopy.clss.clUID) + "," + sqlLiteral(c.getString("crewUID")) + ");";
                                Service.executeSQL(this, crewInsertQuery);
                                ExchangeService.addExchange(this, crewInsertQuery);
                                ExchangeService.addExchange(this, newRace.rUID + "|" + regCopy.competitor.cUID + "|" + regCopy.clss.clUID + "|" + c.getString("crewUID"), "putCrewMember^MARSHONE");
                            } while (c.moveToNext());
                        }
                    }
                }
                // Team membership rows of the source race are copied to the new race. They keep
                // the cUID and tUID read from each source row and are queued for exchange the same
                // way as crew rows.
                DataCursor c = Service.querySQL(this, "SELECT * FROM RaceTeams WHERE RaceTeams.rUid = " + sqlLiteral(rUid));
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String tUid = c.getString("tUID");
                            String cUid = c.getString("cUID");
                            String sqlQueryTeamsAdd = "INSERT OR REPLACE INTO RaceTeams VALUES (" + sqlLiteral(newRace.rUID) + ", " + sqlLiteral(cUid) + ", " + sqlLiteral(tUid) + ");";
                            Service.executeSQL(this, sqlQueryTeamsAdd);
                            ExchangeService.addExchange(this, sqlQueryTeamsAdd);
                            ExchangeService.addExchange(this, newRace.rUID + "|" + cUid + "|" + tUid, "addToRaceTeam^MARSHONE");
                        } while (c.moveToNext());
                    }
                }
            }
            // Success is reported only after every step above ran without an exception. Any
            // exception after the read shows the copy error box instead.
            runOnUiThread(() -> mDialog.showBox("", getString(R.string.msg_copy_race_success)));
        } catch (Exception e) {
            runOnUiThread(() -> mDialog.showBox("", getString(R.string.msg_copy_race_error, e.toString())));
        }
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any single quote
     * inside it. String.valueOf turns a null into the text "null", so a null value becomes a
     * quoted string and not SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Runs on the UI thread from the menu. It counts non-staff registrations per class, birth
     * year, city and team, sums positive start fees, and shows it all in one message box.
     * Registrations whose class id is "ORG" or "MEDIA" are counted only as staff.
     */
    private void showRaceInfo() {
        TreeMap<String, Integer> competitorsInClass = new TreeMap<>();
        TreeMap<Integer, ArrayList<Competitor>> competitorsByYear = new TreeMap<>();
        TreeMap<String, ArrayList<Competitor>> competitorsByCity = new TreeMap<>();
        TreeMap<String, ArrayList<Competitor>> competitorsByTeam = new TreeMap<>();
        long startFeeSumm = 0;
        long startFeeComp = 0;
        int orgCount = 0;
        Race race = null;
        ArrayList<Registration> reg = null;
        // Returns without a dialog when no race id was passed.
        if (rUid.equals("")) return;
        String s = "";
        try {
            race = Race.getFromDB(this, rUid);
            reg = Race.getRegistrationsList(this, rUid, s, s, s, 0L, -1, null, null);
        } catch (Exception e) {
            // On a read failure, the error box is shown directly, because this method already runs
            // on the UI thread.
            mDialog.showBox(s, getString(R.string.alert_db_error, e.toString()));
        }
        if (race == null) return;
        if (reg != null) {
            for (int i = 0; i < reg.size(); i++) {
                Registration registration = reg.get(i);
                Competitor competitor = registration.competitor;
                if (registration.clss != null) {
                    if (registration.clss.clUID.equals("ORG") || registration.clss.clUID.equals("MEDIA")) {
                        ++orgCount;
                        continue;
                    }
                    //count for class
                    int compInClass = 0;
                    // TreeMap.get returns null for a class not seen yet, so the count starts at 0.
                    // For example, three registrations in class "Pro" end as "Pro: 3".
                    if (competitorsInClass.get(registration.clss.name) != null) {
                        compInClass = competitorsInClass.get(registration.clss.name);
                    }
                    competitorsInClass.put(registration.clss.name, compInClass + 1);
                    //summarize start fee
                    if (registration.startingFee > 0) {
                        ++startFeeComp;
                        startFeeSumm += registration.startingFee;
                    }

                    //count competitors by birthYear
                    int compYOB = 0;
                    // Missing, empty or non-numeric birth years go into a bucket keyed 0, which
                    // sorts first in the TreeMap.
                    if (competitor.birthYear != null && !competitor.birthYear.isEmpty() && Service.isNumeric(competitor.birthYear)) {
                        compYOB = Integer.parseInt(competitor.birthYear);
                    }
                    ArrayList<Competitor> compsByYear = competitorsByYear.get(compYOB);
                    if (compsByYear == null) {
                        compsByYear = new ArrayList<>();
                        competitorsByYear.put(compYOB, compsByYear);
                    }
                    compsByYear.add(competitor);

                    //count competitors by city
                    String compCity = competitor.city;
                    ArrayList<Competitor> compsByCity = competitorsByCity.get(compCity);
                    if (compsByCity == null) {
                        compsByCity = new ArrayList<>();
                        competitorsByCity.put(compCity, compsByCity);
                    }
                    compsByCity.add(competitor);

                    //count competitors by team
                    String compTeam = competitor.team;
                    ArrayList<Competitor> compsByTeam = competitorsByTeam.get(compTeam);
                    if (compsByTeam == null) {
                        compsByTeam = new ArrayList<>();
                        competitorsByTeam.put(compTeam, compsByTeam);
                    }
                    compsByTeam.add(competitor);
                }
            }
        }
        // Each map is turned into text in key order. The lists are appended through their
        // toString, so each line shows the key, the group size and the group members.
        String ClassStr = "\n";
        for (Map.Entry<String, Integer> pair : competitorsInClass.entrySet()) {
            ClassStr += pair.getKey() + ": " + pair.getValue() + "\n";
        }
        String YOBstr = "\n";
        for (Map.Entry<Integer, ArrayList<Competitor>> pair : competitorsByYear.entrySet()) {
            YOBstr += pair.getKey() + " (" + pair.getValue().size() + ") - " + pair.getValue() + "\n\n";
        }
        String CityStr = "\n";
        for (Map.Entry<String, ArrayList<Competitor>> pair : competitorsByCity.entrySet()) {
            CityStr += pair.getKey() + " (" + pair.getValue().size() + ") - " + pair.getValue() + "\n\n";
        }
        String TeamStr = "\n";
        for (Map.Entry<String, ArrayList<Competitor>> pair : competitorsByTeam.entrySet()) {
            TeamStr += pair.getKey() + " (" + pair.getValue().size() + ") - " + pair.getValue() + "\n\n";
        }
        // Fee figures are zeroed for every role except MAIN_ORG before the message is built, so
        // other roles see 0 for both.
        if (role != Role.MAIN_ORG) {
            startFeeComp = 0;
            startFeeSumm = 0;
        }
        if (reg == null) return;
        // The total subtracts staff registrations from all loaded registrations. For example, 12
        // registrations with 2 in ORG or MEDIA show 10.
        mDialog.showBox(s, getString(R.string.msg_race_info, s + (reg.size() - orgCount), s + startFeeComp, s + startFeeSumm, ClassStr, YOBstr, CityStr, TeamStr));
    }

    /**
     * Groups non-staff registrations that have a class by number, by competitor phone and by
     * competitor name. It then lists every group holding more than one registration. The local
     * competitorsByNumber map hides the field of the same name.
     */
    private void showDblNum() {
        TreeMap<String, ArrayList<Registration>> competitorsByNumber = new TreeMap<>();
        TreeMap<String, ArrayList<Registration>> competitorsByPhone = new TreeMap<>();
        TreeMap<String, ArrayList<Registration>> competitorsByName = new TreeMap<>();

        Race race = null;
        ArrayList<Registration> reg = null;
        if (rUid.equals("")) return;
        String s = "";
        try {
            race = Race.getFromDB(this, rUid);
            reg = Race.getRegistrationsList(this, rUid, s, s, s, 0L, -1, null, null);
        } catch (Exception e) {
            mDialog.showBox(s, getString(R.string.alert_db_error, e.toString()));
        }
        if (race == null) return;
        if (reg != null) {
            for (int i = 0; i < reg.size(); i++) {
                Registration registration = reg.get(i);
                // Registrations without a class are skipped, as are those whose class id is "ORG"
                // or "MEDIA".
                if (registration.clss == null || registration.clss.clUID.equals("ORG") || registration.clss.clUID.equals("MEDIA")) {
                    continue;
                }

                //count competitors by number
                String cNumber = registration.number;
                //count competitors by phone
                String phone = registration.competitor.phone;
                //count competitors by name
                String name = registration.competitor.name;

                ArrayList<Registration> compsByNumber = competitorsByNumber.get(cNumber);
                ArrayList<Registration> compsByPhone = competitorsByPhone.get(phone);
                ArrayList<Registration> compsByName = competitorsByName.get(name);

                if (compsByNumber == null) {
                    compsByNumber = new ArrayList<>();
                    competitorsByNumber.put(cNumber, compsByNumber);
                }
                compsByNumber.add(registration);

                if (compsByPhone == null) {
                    compsByPhone = new ArrayList<>();
                    competitorsByPhone.put(phone, compsByPhone);
                }
                compsByPhone.add(registration);

                if (compsByName == null) {
                    compsByName = new ArrayList<>();
                    competitorsByName.put(name, compsByName);
                }
                compsByName.add(registration);

            }
        }
        String Dblstr = "";
        // The three groupings are reported one after another, each in key order. For example, two
        // registrations with number "7" add the line "7 (2) - [...]".
        for (Map.Entry<String, ArrayList<Registration>> pair : competitorsByNumber.entrySet()) {
            if (pair.getValue().size() > 1) {
                Dblstr += pair.getKey() + " (" + pair.getValue().size() + ") - " + pair.getValue() + "\n\n";
            }
        }
        for (Map.Entry<String, ArrayList<Registration>> pair : competitorsByPhone.entrySet()) {
            if (pair.getValue().size() > 1) {
                Dblstr += pair.getKey() + " (" + pair.getValue().size() + ") - " + pair.getValue() + "\n\n";
            }
        }
        for (Map.Entry<String, ArrayList<Registration>> pair : competitorsByName.entrySet()) {
            if (pair.getValue().size() > 1) {
                Dblstr += pair.getKey() + " (" + pair.getValue().size() + ") - " + pair.getValue() + "\n\n";
            }
        }
        // When no group holds more than one registration, the no-duplicates message is shown
        // instead of an empty box.
        if (Dblstr.equals(s)) Dblstr = getString(R.string.msg_no_dbl_num);
        mDialog.showBox(s, Dblstr);
    }

    /**
     * Export starts from the manager that holds the RaceTabFragment. Every RaceResultsFragment
     * found there, including the view-less one added in onCreate, writes its files on its own new
     * thread.
     */
    private void saveRaceResultsToFile() {
        RaceTabFragment raceTabFragment = (RaceTabFragment) getSupportFragmentManager().findFragmentById(R.id.race_detail_container);
        if (raceTabFragment == null) return;
        List<Fragment> list = raceTabFragment.getParentFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment instanceof RaceResultsFragment) {
                RaceResultsFragment raceResultsFragment = (RaceResultsFragment) fragment;
                new Thread(raceResultsFragment::createResultsFiles).start();
            }
        }
    }

    /**
     * Receives the RFID service's broadcasts while registered by setupRfid or onResume. Fragment
     * work is posted to the UI thread.
     */
    public BroadcastReceiver receiverRFID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if (!intent.getAction().contentEquals("org.marshalone.rfid")) return;
            // The tag id is the text before the first "|" in the data string extra. For example,
            // "ABC|123" gives "ABC".
            String tagId = intent.getStringExtra("org.marshalone.data_string").split("\\|")[0];
            Logger.log(this, "tagId: " + tagId);
            runOnUiThread(() -> {
                // Each read vibrates and is passed on only when the registration list is the
                // active page. Reads on other pages are only logged and felt.
                vibrator.vibrate(Constants.vibKey, -1);
                Fragment fragment = getActiveFragmentFromRaceTab(RaceTabActivity.this);
                if (fragment != null) {
                    if (fragment.getClass().equals(RegistrationListFragment.class)) {
                        ((RegistrationListFragment) fragment).onRfidDiscovered(tagId);
                    }
                }
                if (fragment != null) {
                    fragment.getClass().equals(RaceResultsFragment.class);
                }
            });
        }
    };

    /**
     * NFCReader calls this when reader mode discovers a tag. The work moves to the UI thread
     * before any fragment is touched.
     */
    @Override
    public void onNfcDiscovered(String tagId) {
        Logger.log(this, "tagId: " + tagId);
        runOnUiThread(() -> {
            vibrator.vibrate(Constants.vibKey, -1);
            Fragment fragment = getActiveFragmentFromRaceTab(RaceTabActivity.this);
            // The tag goes to the registration list or the results page, whichever is active.
            // Other pages ignore it.
            if (fragment != null) {
                if (fragment.getClass().equals(RegistrationListFragment.class)) {
                    ((RegistrationListFragment) fragment).onNfcDiscovered(tagId);
                }
            }
            if (fragment != null) {
                if (fragment.getClass().equals(RaceResultsFragment.class)) {
                    ((RaceResultsFragment) fragment).onNFCdiscovered(tagId);
                }
            }
        });
    }

    /**
     * Switches NFC reader mode for this activity on or off and keeps the "nfcSupport" preference
     * up to date.
     */
    private void setReaderMode(boolean state) {
        Logger.log(this, "state: " + state);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        if (nfc != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("nfcSupport", true);
            editor.apply();
            // Reader mode can be switched only while NFC is enabled. Otherwise the long toast asks
            // the user to turn NFC on, but only when this race uses NFC.
            if (nfc.isEnabled()) {
                if (state) {
                    Logger.log(this, "Enabling reader mode");
                    // Reader mode polls NFC-A tags only and skips the NDEF check. Tags are
                    // delivered to a new NFCReader that calls back into onNfcDiscovered.
                    int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
                    nfc.enableReaderMode(this, new NFCReader(this), READER_FLAGS, null);
                } else {
                    Logger.log(this, "Disabling reader mode");
                    nfc.disableReaderMode(this);
                }
            } else {
                Logger.log(this, "NFC reader is off");
                if (useNfc) {
                    Toast.makeText(this, getString(R.string.msg_NFC_disabled), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Logger.log(this, "No NFC reader found");
            // On a device without an adapter, the toast is shown only while the preference is
            // still true, and the preference is then set to false. For example, setupNfc sets it
            // to true and this call shows the toast once, then a later onResume finds false and
            // stays quiet.
            if (android.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nfcSupport", true)) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("nfcSupport", false);
                editor.apply();
                Toast.makeText(this, getString(R.string.msg_no_NFC_support), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
