/*
 * Shows the races as a paged list and lets a logged-in user create a race and open any race's
 * details. Loading goes through McLoader callbacks: onPrepare, then loadInBackground reads a
 * portion from Race.getRacesList, then onLoadFinished builds or updates the RaceListAdapter.
 * loadedRacesCount and loadingRacePortion set where the next read starts and how many rows it asks
 * for. posVisible and posOffset keep the scroll position across reloads and saved state. A scroll
 * listener starts the next portion when the last row is on screen, and the loading flag keeps
 * those requests from overlapping.
 */
package org.weldaza.marshalone.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.adapters.RaceListAdapter;
import org.weldaza.marshalone.objects.data_objects.RaceListElement;
import org.weldaza.marshalone.objects.enums.Role;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.utils.Service;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.McLoader;

/**
 * Acts as the loader callback, the click listener for the add button and the adapter's item
 * listener, so all list events come back to this one instance.
 */
public class RaceListActivity extends AppCompatActivity implements McLoader.CallbackLoader<ArrayList<RaceListElement>>, View.OnClickListener, RaceListAdapter.RaceListAdapterInterface {

    /**
     * Request code used for the image and storage read permission request, and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 1006;

    /**
     * Adapter position of the first visible row and its top in pixels, passed to
     * scrollToPositionWithOffset after each load.
     */
    private int posVisible, posOffset;
    /**
     * Number of races the next loadInBackground asks for.
     */
    int loadingRacePortion;
    /**
     * Index of the last loaded race, or -1 when nothing is loaded, so the next read starts at
     * loadedRacesCount + 1.
     */
    int loadedRacesCount;
    /**
     * Empty when no user is registered, which hides the add button and blocks race creation.
     */
    private String userUID;

    RecyclerView lstRace;
    LinearLayoutManager layoutManager;
    MDialog mDialog;
    Vibrator vibrator;

    /**
     * True from the start of a load until onLoadFinished is done, so the scroll listener cannot
     * start a second load and a result that arrives with no load running is dropped.
     */
    boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(RaceListActivity.this);

        setContentView(R.layout.activity_race_list);

        //Проверка рабочего периода приложения
        if (!Service.checkWorkingPeriod(this))
            finish();

        //Получение ID зарегистрированного пользователя
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        userUID = sPref.getString("userUID", "");

        mDialog = MDialog.getInstance(getSupportFragmentManager());

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        lstRace = findViewById(R.id.lstRace);
        layoutManager = (LinearLayoutManager) lstRace.getLayoutManager();
        // No views of view type 0 are pooled, while up to 50 off-screen row views stay in the item
        // cache.
        lstRace.getRecycledViewPool().setMaxRecycledViews(0, 0);
        lstRace.setItemViewCacheSize(50);
        lstRace.setDrawingCacheEnabled(true);
        loading = false;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.mipmap.ic_launcher);
            actionBar.setTitle(getString(R.string.s_races_list));
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = findViewById(R.id.fabAddNew);
        fab.setOnClickListener(this);
        if (userUID.isEmpty())
            fab.setVisibility(View.GONE);

        //Инициализация загрузчика данных
        if (savedInstanceState != null) {

            posVisible = savedInstanceState.getInt("posVisible");
            posOffset = savedInstanceState.getInt("posOffset");
            // Reloads everything shown before from index 0 in one portion, at least a first page.
            // For example, a saved last index of 39 gives getRacesList(this, 0, 40).
            loadingRacePortion = Math.max(savedInstanceState.getInt("loadedRacesCount") + 1, 20);

            // -1 makes the reload start at index 0 instead of appending after the saved rows.
            loadedRacesCount = -1;

            try {
                McLoader.restart(getSupportFragmentManager(), "");
            } catch (Exception ignored) {
            }
        } else {
            posVisible = 0;
            posOffset = 0;
            loadedRacesCount = -1;
            // A fresh start asks for a first page of 20 races from index 0.
            loadingRacePortion = 20;


            McLoader.init(getSupportFragmentManager(), this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the current scroll position into posVisible and posOffset before they are written
        // to the bundle.
        selectedPositionChanged();
        outState.putInt("posVisible", posVisible);
        outState.putInt("posOffset", posOffset);
        outState.putInt("loadedRacesCount", loadedRacesCount);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads all rows shown so far in one portion from index 0. For example, 40 loaded rows
        // (last index 39) give getRacesList(this, 0, 40). With nothing loaded, the previous
        // portion size is kept.
        if (loadedRacesCount >= 0)
            loadingRacePortion = loadedRacesCount + 1;
        loadedRacesCount = -1;
        McLoader.restart(getSupportFragmentManager());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpTo(this, new Intent(this, TitleActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Button clicks are logged with their caption, and other views are logged without text.
        if (v instanceof Button)
            Logger.log(RaceListActivity.this, ((Button) (v)).getText().toString());
        else
            Logger.log(RaceListActivity.this);
        switch (v.getId()) {
            case android.R.id.home:
                NavUtils.navigateUpTo(this, new Intent(this, TitleActivity.class));
                break;

            case R.id.fabAddNew:
                // Without a registered user only a message is shown. Otherwise creation waits for
                // the positive answer in the confirmation dialog.
                if (userUID.equals("")) {
                    mDialog.showBox("", getString(R.string.msg_no_login));
                    return;
                }
                mDialog.showQuest("", getString(R.string.msg_create_new_race), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        addRace();
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_PERMISSION:
                for (int i = 0; i < permissions.length; i++) {
                    // From API 33 only READ_MEDIA_IMAGES is checked, and below it only
                    // READ_EXTERNAL_STORAGE, the same split used when the permission is requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (permissions[i].equals(android.Manifest.permission.READ_MEDIA_IMAGES) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            mDialog.showBox("", getString(R.string.msg_read_media_images_denied));
                        }
                    } else {
                        if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            mDialog.showBox("", getString(R.string.msg_read_write_external_storage_denied));
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    //    Loader
    @Override
    public void onPrepare() {
        // The progress dialog stays up until onLoadFinished calls hide.
        loading = true;
        mDialog.showProgress("", getString(R.string.s_loading));
    }

    @Override
    public void onLoadFinished(ArrayList<RaceListElement> races) {

        mDialog.hide();

        // The permission check runs after every load, so the request is asked again on each load
        // until it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(RaceListActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                //Запрашиваем разрешение на чтение из внешней памяти
                ActivityCompat.requestPermissions(RaceListActivity.this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        REQUEST_EXTERNAL_STORAGE_PERMISSION);
            }
        } else {
            if (ActivityCompat.checkSelfPermission(RaceListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //Запрашиваем разрешение на чтение из внешней памяти
                ActivityCompat.requestPermissions(RaceListActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE_PERMISSION);
            }
        }


        // An empty portion after the first returns before loading is reset. The scroll listener then
        // stops asking for more portions. An empty first load still builds the adapter that
        // addRace needs.
        if (races == null || (races.size() == 0 && lstRace.getAdapter() != null) || !loading)
            return;


        RaceListAdapter adapter = null;
        // Integer.MIN_VALUE marks append mode. The scroll listener sets it before asking for more
        // rows, so those results are appended rather than matched to one race.
        int selectedPosition = Integer.MIN_VALUE;

        if (lstRace.getAdapter() != null) {
            adapter = (RaceListAdapter) lstRace.getAdapter();
            selectedPosition = adapter.getSelectedPosition();
        }

        // Results are merged into the existing adapter when at least two races were loaded before
        // (last index above 0) or a selection is set. Otherwise a new adapter replaces the list.
        if (adapter != null && (loadedRacesCount > 0 || selectedPosition != Integer.MIN_VALUE)) {//Подгрузка гонок или изменение данных текущей

            // With a real selection, only the loaded race whose RUID matches the selected row is
            // updated. Any exception while comparing just skips that element.
            if (adapter.getSelectedPosition() != Integer.MIN_VALUE && adapter.getSelectedPosition() != -1) {
                for (RaceListElement race : races) {
                    try {
                        if (race.getRUID().equals(adapter.getRaces().get(adapter.getSelectedPosition()).getRUID())) {
                            adapter.updateRace(race);
                            break;
                        }
                    } catch (Exception ignored) {

                    }
                }
            } else {
                adapter.addRaces(races);
            }
            // For example, 20 rows plus 20 appended give 39, so the next read starts at 40.
            loadedRacesCount = adapter.getItemCount() - 1;
        } else {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = RaceListActivity.this.getTheme();
            // Resolves the theme attribute to a color resource that the adapter uses for rows of
            // today's races.
            theme.resolveAttribute(R.attr.todayRaceBackgroundColor, typedValue, true);

            lstRace.setAdapter(new RaceListAdapter(races, this, ContextCompat.getColor(this, typedValue.resourceId)));
            loadedRacesCount = races.size() - 1;

            lstRace.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // For example, first visible 15 with 5 laid-out rows out of 20 gives 20 == 20,
                    // which triggers the next portion.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen == totalItemCount) {
                        if (!loading) {

                            loading = true;
                            // After the load the list scrolls back so that this row is at the top.
                            posVisible = firstVisibleItem;
                            posOffset = 0;
                            ((RaceListAdapter) lstRace.getAdapter()).setSelectedPosition(Integer.MIN_VALUE);

                            McLoader.restart(getSupportFragmentManager());
                        }
                    }
                }
            });
        }

        // Restores the saved or captured position after the adapter changes.
        layoutManager.scrollToPositionWithOffset(posVisible, posOffset);
        // Reset only on this path, so the scroll listener can ask for the next portion.
        loading = false;
    }

    @Override
    public ArrayList<RaceListElement> loadInBackground() {

        ArrayList<RaceListElement> races = new ArrayList<>();

        // On a database error the message is shown on the UI thread and an empty list is returned,
        // which onLoadFinished handles like an empty portion.
        try {
            races = Race.getRacesList(this, loadedRacesCount + 1, loadingRacePortion);
        } catch (Exception e) {
            runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
        }
        return races;
    }

    private void addRace() {
        Logger.log(RaceListActivity.this);
        RaceListAdapter adapter = (RaceListAdapter) lstRace.getAdapter();
        // Creation needs an adapter, which only exists after the first onLoadFinished.
        if (adapter == null)
            return;

        Race newRace = Race.createNew(this);
        newRace.name = getString(R.string.s_new_race_name, Service.formatYear(Service.getDayLong()));

        // The race's rUID ties each class to the new race. Both classes are hidden from the marks
        // list.
        ClassR orgClass = ClassR.createNew(RaceListActivity.this, "ORG", newRace.rUID, getString(R.string.s_organizer));
        orgClass.showInMarksList = false;
        newRace.classRs.add(orgClass);

        ClassR mediaClass = ClassR.createNew(RaceListActivity.this, "MEDIA", newRace.rUID, getString(R.string.s_media));
        mediaClass.showInMarksList = false;
        newRace.classRs.add(mediaClass);

        // Database writes run on a new thread: first the race, then ORG (index 0) and MEDIA (index
        // 1), then a registration of the current user in ORG.
        Runnable task = () -> {

            try {
                newRace.saveToDB();

                newRace.classRs.get(0).saveToDB();
                newRace.classRs.get(1).saveToDB();
                Registration registration = Registration.createNew(RaceListActivity.this, newRace.rUID, userUID, "ORG");
                registration.info = getString(R.string.main_organizer);
                registration.saveToDB();

            } catch (Exception e) {

                // Any write failure shows the error and leaves the list unchanged and the race
                // unopened.
                RaceListActivity.this.runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
                return;
            }

            // Back on the UI thread the new race is appended, scrolled into view and opened.
            RaceListActivity.this.runOnUiThread(() -> {
                ArrayList<RaceListElement> addedRace = new ArrayList<>();
                addedRace.add(newRace.convertToRaceListElement());
                adapter.addRaces(addedRace);

                posVisible = adapter.getRacePosition(newRace.rUID);
                posOffset = 0;
                layoutManager.scrollToPositionWithOffset(posVisible, posOffset);

                openRaceDetails(newRace.rUID);
            });
        };
        new Thread(task).start();
    }

    /*===============================================================================
                                Race list methods
      ===============================================================================*/

    @Override
    public void onRaceListItemClick(String rUID, int position) {
        // Captures the scroll position so the list can return to it after the details screen
        // closes.
        selectedPositionChanged();
        openRaceDetails(rUID);
    }

    @Override
    public void onRaceListItemLongClick(String rUID, int position) {
    }





    /*===============================================================================
                                Race methods
      ===============================================================================*/

    public void openRaceDetails(String rUID) {
        Logger.log(RaceListActivity.this);


        //Проверка возможных прав пользователя
        boolean hasRights = false;
        // If the rights check throws, the error is shown and the race opens with the spectator
        // role.
        try {
            hasRights = Service.checkRights(this, rUID);
        } catch (Exception e) {
            mDialog.showBox("", getString(R.string.alert_db_error, e.toString()));
        }
        Role role = Role.SPECTATOR;
        if (hasRights)
            role = Role.MAIN_ORG;

        Intent intent = new Intent(RaceListActivity.this, RaceTabActivity.class);
        intent.putExtra("rUID", rUID);
        // The role is passed as its enum name string.
        intent.putExtra("role", role.name());

        RaceListActivity.this.startActivity(intent);
    }

    /*===============================================================================
                                Image service methods
      ===============================================================================*/

    @Override
    public void onLoadItemError(Exception e) {

        // Only an exception of exactly ClassCastException gets the short wrong-date message.
        // Subclasses and all other errors get the long image-error message.
        if (e.getClass().equals(ClassCastException.class))
            Toast.makeText(this,
                    getString(R.string.msg_wrong_race_date, e.getMessage()),
                    Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this,
                    getString(R.string.msg_load_image_error, e.getMessage()),
                    Toast.LENGTH_LONG).show();
    }


    /*===============================================================================
                                RecyclerView helper methods
      ===============================================================================*/

    public void selectedPositionChanged() {

        // With no child views the position falls back to the top of the list.
        posVisible = 0;
        posOffset = 0;
        if (lstRace.getChildAt(0) == null)
            return;

        posVisible = layoutManager.findFirstVisibleItemPosition();
        // The first child's top is negative when that row is partly scrolled off.
        posOffset = lstRace.getChildAt(0).getTop();
    }
}
