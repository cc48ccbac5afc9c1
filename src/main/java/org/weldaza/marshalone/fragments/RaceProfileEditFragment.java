/*
 * Shows one race, identified by the rUID fragment argument, in an edit form and writes the edited
 * values back to the database. Loading runs through McLoader: onPrepare clears the form,
 * loadInBackground reads the race and the city list off the UI thread, and onLoadFinished fills
 * the widgets, the image views and the hosting activity. Some values are kept in view tags: the
 * race UID on the name field, the date string on the date field, and an image URI or server URL on
 * each image view. Saving checks the required fields first. A worker thread then re-reads the
 * race, copies the form into it, uploads newly picked images and stores it.
 */
package org.weldaza.marshalone.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.weldaza.marshalone.R;
import org.weldaza.marshalone.event_interfaces.LoadEvent;
import org.weldaza.marshalone.objects.enums.MiscObjectType;
import org.weldaza.marshalone.objects.misc.Attachment;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.utils.Constants;
import org.weldaza.utils.ErrorHandler;
import org.weldaza.utils.ServerAddress;
import org.weldaza.utils.Service;
import org.weldaza.utils.file.FileUtils;

import ru.zalrotix.dialog.MDialog;
import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.McLoader;

/**
 * RaceProfileEditFragment состоит из полей для отображения и заполнения данных о гонке.
 * <p>
 * При загрузке информации в {@link #txtRaceCity} вносится список городов для автодополнения.
 * После загрузки информации в это поле возвращается город гонки.
 * <p>
 * Вызов:
 * <ol>
 * <li><b>RaceProfileEditFragment f = new RaceProfileEditFragment(listener);</b></li>
 * <li><b>Bundle args = new Bundle();</b></li>
 * <li><b>args.putString("rUID", rUID);</b></li>
 * <li><b>f.setArguments(args);</b></li>
 * </ol>
 * <hr>
 * Сохранение выполняется в фоновом режиме.
 */
@SuppressWarnings("ConstantConditions")
public class RaceProfileEditFragment extends Fragment implements McLoader.CallbackLoader<Race>, View.OnClickListener, AttachmentGalleryFragment.GalleryFragmentInterface {

    // UID гонки из аргументов фрагмента
    private String RUID;
    // Диалоги вопросов и ошибок
    MDialog mDialog;
    /**
     * Request codes passed to startActivityForResult by initImageListeners; onActivityResult uses
     * them to tell whether the picked image belongs to the logo view or the title view.
     */
    final int PICK_LOGO_IMAGE = 1010;
    final int PICK_TITLE_IMAGE = 1011;
    // Элементы UI
    NestedScrollView scrollView;
    private TextInputEditText txtRaceName;
    private TextInputLayout lblRaceName;
    private TextInputEditText txtRaceDate;
    private TextInputLayout lblRaceDate;
    private MaterialAutoCompleteTextView txtRaceCity;
    private TextInputLayout lblRaceCity;
    private TextInputEditText txtSportType;
    private TextInputLayout lblSportType;
    private TextInputEditText txtDescription;
    private TextInputEditText txtRegistrationInfo;
    private MaterialAutoCompleteTextView txtTimezone;
    private TextInputLayout lblTimezone;
    private TextInputEditText txtApplicationText;
    private SwitchMaterial chkPrivateRace;
    private SwitchMaterial chkPartialLapRule, chkCalcTotalsRule, chkShowOnlyConfirmed, chkHasTeamStandings;
    /**
     * Hardware switches; after a load, the NFC, RFID and tracker values are also forwarded to the
     * activity's setupHardware.
     */
    private SwitchMaterial chkNfc, chkRfid, chkTrackers, chkCurrentLoop;

    /**
     * Each image view's tag holds its image source: a server URL after a load, a content URI after
     * a pick, or an empty string after the user removes the image. saveRace reads this tag to
     * decide whether to upload.
     */
    private ImageView logoImageView;
    private ImageView titleImageView;

    // Плавающие кнопки
    private FloatingActionButton fabCancel;
    private FloatingActionButton fabSave;

    // Виброотклик для кнопок
    private Vibrator vibrator;

    /**
     * Called through onSaveButton both when editing is cancelled and after a successful save; it
     * is null when the no-argument constructor was used.
     */
    RaceTabFragment.RaceProfileFragmentListener listener;

    /**
     * Keeps the listener that receives onSaveButton; the race UID still has to arrive in the
     * arguments Bundle under the key rUID.
     */
    public RaceProfileEditFragment(RaceTabFragment.RaceProfileFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Used when the system rebuilds the page; the race tabs' pager then hands it its listener.
     */
    public RaceProfileEditFragment() {
        this(null);
    }

    /**
     * offset follows the live scroll position from the scroll listener. offsetFix is a snapshot
     * taken by fixScrollOffset before the view is left for a picker, a dialog or a save, and it is
     * the position restored in onResume and after a load.
     */
    private int offset;
    private int offsetFix;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getArguments is dereferenced here, so the fragment must be created with an arguments
        // Bundle; the UID, vibrator and dialog helper are set up only when that Bundle holds rUID.
        Logger.log(this, "rUID: " + getArguments().getString("rUID"));
        if (getArguments().containsKey("rUID")) {
            RUID = getArguments().getString("rUID");
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            mDialog = MDialog.getInstance(getParentFragmentManager());

            offset = 0;
            offsetFix = 0;

            super.onCreate(savedInstanceState);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log(this);
        // Every view lookup in initView depends on the ids in this layout.
        return inflater.inflate(R.layout.fragment_race_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the scroll view take focus ahead of its children. The scrollTo is posted so that
        // it runs after the next layout pass and returns to the offsetFix snapshot.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusableInTouchMode(true);
        scrollView.post(() -> scrollView.scrollTo(0, offsetFix));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Text fields are stored as strings, the date and race UID are taken from their tags, and
        // image tags are stored only when set; the live offset is stored and comes back as
        // offsetFix in initView.
        outState.putString("RaceCity", txtRaceCity.getText().toString());
        outState.putString("SportType", txtSportType.getText().toString());
        outState.putString("RaceTimezone", txtTimezone.getText().toString());
        outState.putString("RaceDescription", txtDescription.getText().toString());
        outState.putString("ApplicationText", txtApplicationText.getText().toString());
        if (txtRaceDate.getTag() != null) {
            outState.putString("RaceDate", txtRaceDate.getTag().toString());
        }
        if (txtRaceName.getTag() != null) {
            outState.putString("rUID", txtRaceName.getTag().toString());
        }

        outState.putBoolean("PrivateRace", chkPrivateRace.isChecked());
        outState.putBoolean("PartialLapRule", chkPartialLapRule.isChecked());
        outState.putBoolean("CalcTotalsRule", chkCalcTotalsRule.isChecked());
        outState.putBoolean("ShowOnlyConfirmed", chkShowOnlyConfirmed.isChecked());
        outState.putBoolean("HasTeamStandings", chkHasTeamStandings.isChecked());
        outState.putBoolean("useNfc", chkNfc.isChecked());
        outState.putBoolean("useRfid", chkRfid.isChecked());
        outState.putBoolean("useTrackers", chkTrackers.isChecked());
        outState.putBoolean("useCurrentLoop", chkCurrentLoop.isChecked());
        if (logoImageView.getTag() != null) {
            outState.putString("LogoImage", logoImageView.getTag().toString());
        }
        if (titleImageView.getTag() != null) {
            outState.putString("TitleImage", titleImageView.getTag().toString());
        }
        outState.putInt("offset", offset);
    }

    @Override
    public void onClick(View v) {
        // Logs the clicked text when the view is a TextView, then dispatches on the id; both
        // buttons vibrate with the shared pattern first.
        if (v instanceof TextView) {
            Logger.log(this, ((TextView) v).getText().toString());
        } else {
            Logger.log(this);
        }
        switch (v.getId()) {
            case R.id.fabCancel:
                vibrator.vibrate(Constants.vibOK, -1);
                // Cancel leaves without saving; the listener handles both leaving paths through
                // the same callback.
                listener.onSaveButton();
                break;
            case R.id.fabSave:
                vibrator.vibrate(Constants.vibOK, -1);
                // checkFill marks empty required fields with errors and blocks the save. saveRace
                // returns at once and reports its result through these callbacks on the UI thread.
                if (checkFill()) {
                    saveRace(new SaveRace() {
                        @Override
                        public void onSaveSuccess() {
                            if (listener != null) {
                                listener.onSaveButton();
                            }
                        }

                        @Override
                        public void onSaveImageError(Exception e) {
                            // An image upload failure is shown only as a toast; saveRace still
                            // goes on to store the race data.
                            Toast.makeText(getContext(), getString(R.string.msg_race_images_not_saved, e.toString()), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSaveError(Exception e) {
                            // Database errors appear in a dialog and the form stays open, so the
                            // user can try again.
                            mDialog.showBox("", getString(R.string.alert_db_error, e.toString()));
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful picks that carry data are used. The content URI is loaded into the view
        // and also kept as its tag. Because that URI does not start with the server file prefix,
        // saveRace uploads the image.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case PICK_LOGO_IMAGE:
                    Service.loadImageIntoView(data.getData().toString(), logoImageView, loadImageErrorHandler);
                    logoImageView.setTag(data.getData().toString());
                    break;
                case PICK_TITLE_IMAGE:
                    Service.loadImageIntoView(data.getData().toString(), titleImageView, loadImageErrorHandler);
                    titleImageView.setTag(data.getData().toString());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds all widgets, wires the pickers and listeners, restores saved state, starts the race
     * load and adds the attachment galleries. The restore step runs before the loader starts, so
     * when a race loads, the values set by onLoadFinished replace the restored ones.
     */
    private void initView(View rootView, Bundle savedInstanceState) {

        scrollView = rootView.findViewById(R.id.scrollView);

        txtRaceName = rootView.findViewById(R.id.txtRaceName);
        lblRaceName = rootView.findViewById(R.id.lblRaceName);
        txtRaceDate = rootView.findViewById(R.id.txtRaceDate);
        lblRaceDate = rootView.findViewById(R.id.lblRaceDate);
        txtDescription = rootView.findViewById(R.id.txtDescription);
        txtDescription.setVerticalScrollBarEnabled(true);
        txtDescription.setOverScrollMode(TextView.OVER_SCROLL_ALWAYS);
        txtDescription.setScrollBarStyle(TextView.SCROLLBARS_INSIDE_INSET);
        txtDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While a finger is on the description, the parent scroll view is told not to intercept
        // touches, so the field can scroll its own text. Interception is allowed again when the
        // check sees an up action. Returning false lets the field handle the event normally.
        txtDescription.setOnTouchListener((view, motionEvent) -> {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((motionEvent.getAction() & MotionEvent.ACTION_UP) != 0 && (motionEvent.getActionMasked() & MotionEvent.ACTION_UP) != 0) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        txtApplicationText = rootView.findViewById(R.id.txtApplicationText);
        txtApplicationText.setVerticalScrollBarEnabled(true);
        txtApplicationText.setOverScrollMode(TextView.OVER_SCROLL_ALWAYS);
        txtApplicationText.setScrollBarStyle(TextView.SCROLLBARS_INSIDE_INSET);
        txtApplicationText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Same nested-scroll handling as the description field.
        txtApplicationText.setOnTouchListener((view, motionEvent) -> {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((motionEvent.getAction() & MotionEvent.ACTION_UP) != 0 && (motionEvent.getActionMasked() & MotionEvent.ACTION_UP) != 0) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        txtRaceCity = rootView.findViewById(R.id.txtCity);
        lblRaceCity = rootView.findViewById(R.id.lblCity);
        txtSportType = rootView.findViewById(R.id.txtSportType);
        lblSportType = rootView.findViewById(R.id.lblSportType);
        txtRegistrationInfo = rootView.findViewById(R.id.txtRegistrationInfoName);
        txtTimezone = rootView.findViewById(R.id.txtTimezone);
        lblTimezone = rootView.findViewById(R.id.lblTimezone);

        chkPrivateRace = rootView.findViewById(R.id.chkPrivate);
        chkPartialLapRule = rootView.findViewById(R.id.chkPartialLapRule);
        chkCalcTotalsRule = rootView.findViewById(R.id.chkCalcTotalsRule);
        chkShowOnlyConfirmed = rootView.findViewById(R.id.chkShowOnlyConfirmed);
        chkHasTeamStandings = rootView.findViewById(R.id.chkHasTeamStandings);

        chkNfc = rootView.findViewById(R.id.chkNFC);
        chkRfid = rootView.findViewById(R.id.chkRFID);
        chkTrackers = rootView.findViewById(R.id.chkTrackers);
        chkCurrentLoop = rootView.findViewById(R.id.chkCurrentLoop);

        logoImageView = rootView.findViewById(R.id.logoImageView);
        initImageListeners(logoImageView, PICK_LOGO_IMAGE);
        titleImageView = rootView.findViewById(R.id.titleImageView);
        initImageListeners(titleImageView, PICK_TITLE_IMAGE);

        fabSave = rootView.findViewById(R.id.fabSave);
        fabSave.setOnClickListener(this);
        fabCancel = rootView.findViewById(R.id.fabCancel);
        fabCancel.setOnClickListener(this);

        initDateSelect();

        // Таймзона
        initTimezoneSelect();

        // Restores the values kept by onSaveInstanceState. When a key is absent the switches fall
        // back to defaults: NFC and trackers are on, all others are off. Image tags default to an
        // empty string, and that string is passed to the image loader as it is.
        if (savedInstanceState != null) {
            txtRaceCity.setSelection(savedInstanceState.getInt("RaceCity"));
            txtSportType.setSelection(savedInstanceState.getInt("SportType"));
            txtRaceName.setTag(savedInstanceState.getString("rUID"));
            txtRaceDate.setTag(savedInstanceState.getString("RaceDate"));
            chkPrivateRace.setChecked(savedInstanceState.getBoolean("PrivateRace", false));
            chkPartialLapRule.setChecked(savedInstanceState.getBoolean("PartialLapRule", false));
            chkCalcTotalsRule.setChecked(savedInstanceState.getBoolean("CalcTotalsRule", false));
            chkShowOnlyConfirmed.setChecked(savedInstanceState.getBoolean("ShowOnlyConfirmed", false));
            chkHasTeamStandings.setChecked(savedInstanceState.getBoolean("HasTeamStandings", false));
            chkNfc.setChecked(savedInstanceState.getBoolean("useNfc", true));
            chkRfid.setChecked(savedInstanceState.getBoolean("useRfid", false));
            chkTrackers.setChecked(savedInstanceState.getBoolean("useTrackers", true));
            chkCurrentLoop.setChecked(savedInstanceState.getBoolean("useCurrentLoop", false));
            txtTimezone.setText(savedInstanceState.getString("RaceTimezone", ""));
            txtDescription.setText(savedInstanceState.getString("RaceDescription", ""));
            txtApplicationText.setText(savedInstanceState.getString("ApplicationText", ""));
            logoImageView.setTag(savedInstanceState.getString("LogoImage", ""));
            Service.loadImageIntoView(logoImageView.getTag().toString(), logoImageView);
            titleImageView.setTag(savedInstanceState.getString("TitleImage", ""));
            Service.loadImageIntoView(titleImageView.getTag().toString(), titleImageView);
            // The stored live offset becomes the restore target that onResume and onLoadFinished
            // scroll to.
            offsetFix = savedInstanceState.getInt("offset");
        }


        // Инициализация загрузчика
        McLoader.init(getParentFragmentManager(), this, "RACE", 0, 0, TimeUnit.SECONDS);


        // Вызов загрузки данных в фоновом режиме
        try {
            // Starts or reruns the load registered under the RACE id with this fragment as the
            // callback; any exception from the restart is ignored.
            McLoader.restart(getParentFragmentManager(), "RACE");
        } catch (Exception ignored) {
        }


        // Hides both buttons while scrolling and shows them again 500 ms after the last scroll
        // event. Each event cancels the pending showButtons and posts a new one, so a continuous
        // scroll keeps the buttons hidden.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            offset = scrollY;
            fabSave.setVisibility(View.GONE);
            fabCancel.setVisibility(View.GONE);
            afterScroll.removeCallbacks(showButtons);
            afterScroll.postDelayed(showButtons, 500);
        });

        if (savedInstanceState == null) {
        // The image, file and link galleries for this race are added only on a fresh creation.
        // After a recreation the child fragment manager restores them itself, so adding them again
        // would create duplicates. Each gallery gets its own maximum count from Constants.
        getChildFragmentManager().beginTransaction().add(R.id.imagesGalleryFrame,
                Objects.requireNonNull(AttachmentGalleryFragment.Companion
                        .newInstance(Attachment.AttachmentTypes.IMAGE, RUID, MiscObjectType.RACE, Constants.MAX_IMAGES_RACE, getString(R.string.s_images_gallery), false))).commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction().add(R.id.filesGalleryFrame,
                Objects.requireNonNull(AttachmentGalleryFragment.Companion
                        .newInstance(Attachment.AttachmentTypes.FILE, RUID, MiscObjectType.RACE, Constants.MAX_FILES_RACE, getString(R.string.s_files), false))).commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction().add(R.id.linksGalleryFrame,
                Objects.requireNonNull(AttachmentGalleryFragment.Companion
                        .newInstance(Attachment.AttachmentTypes.LINK, RUID, MiscObjectType.RACE, Constants.MAX_LINKS_RACE, getString(R.string.s_links), false))).commitAllowingStateLoss();
        }

    }

    private void initDateSelect() {
        // A tap takes the scroll snapshot before the dialog opens. Gaining focus also opens the
        // picker, so focus moves reach it too, but that path takes no snapshot.
        txtRaceDate.setOnClickListener(v -> {
            fixScrollOffset();
            dateSelect(v);
        });
        txtRaceDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                return;
            }
            dateSelect(v);
        });
    }

    private void initTimezoneSelect() {
        // Builds labels of the form ID [hours] from every zone ID. The hour part is the raw offset
        // in ms divided by 1000 and then by 3600 in integer math, so half-hour zones are
        // truncated: 19,800,000 ms becomes 19,800 s and then 5. checkFill and saveRace later split
        // this label on " [" and "]".
        String[] timezoneArray = TimeZone.getAvailableIDs();
        for (int i = 0; i < timezoneArray.length; i++) {
            timezoneArray[i] = timezoneArray[i] + " [" + (TimeZone.getTimeZone(timezoneArray[i]).getRawOffset() / 1000 / 3600) + "]";
        }
        ArrayAdapter<String> timezonesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, timezoneArray);
        timezonesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txtTimezone.setAdapter(timezonesAdapter);
        // Picking a suggestion writes the full label text, which keeps the ID [hours] form that
        // the parser expects.
        txtTimezone.setOnItemClickListener((parent, view, position, id) -> txtTimezone.setText(txtTimezone.getAdapter().getItem(position).toString()));

    }

    /**
     * A tap opens the system image picker with the given request code. A long press asks for
     * confirmation. On the positive button (value -1), the view shows the placeholder and its tag
     * is cleared to an empty string, which saveRace turns into an attachment with an empty file
     * UID.
     */
    private void initImageListeners(ImageView imageView, int requestType) {
        imageView.setOnClickListener(v -> {
            fixScrollOffset();
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, requestType);
        });
        imageView.setOnLongClickListener(v -> {
            fixScrollOffset();
            mDialog.showQuest("", getString(R.string.msg_delete_image_question), (dialog, which) -> {
                if (which == -1) {
                    imageView.setImageResource(R.drawable.no_image_2);
                    imageView.setTag("");
                }
            });
            return true;
        });

    }

    /**
     * Вызов диалога выбора даты в фрагменте.
     *
     * @param v
     */
    private void dateSelect(View v) {
        final Calendar c;
        int year;
        int month;
        int day;

        // Defaults to today's date; an existing non-empty tag overrides it.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        if (txtRaceDate.getTag() != null && !txtRaceDate.getTag().toString().isEmpty()) {
            // The tag must be year-month-day split on "-" with three numeric parts. The month is
            // reduced by one because Calendar months start at zero, so a month part of 3 opens the
            // picker on index 2, which is March.
            String[] sqlDate = txtRaceDate.getTag().toString().split("-");
            year = Integer.parseInt(sqlDate[0]);
            month = Integer.parseInt(sqlDate[1]) - 1;
            day = Integer.parseInt(sqlDate[2]);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(),
                R.style.AppDialogTheme_DatePicker, (view, selectedYear, monthOfYear, dayOfMonth) -> {
            Calendar calendar = new GregorianCalendar();
            // The field shows the date in the device's default format, while the tag keeps the
            // value from Service.getDay; checkFill, saveRace and this method all read the tag.
            calendar.set(selectedYear, monthOfYear, dayOfMonth);
            txtRaceDate.setText(DateFormat.getDateInstance().format(calendar.getTime()));
            txtRaceDate.setTag(Service.getDay(calendar.getTimeInMillis()));
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Main-thread handler used only to delay showButtons after scrolling.
     */
    private Handler afterScroll = new Handler(Looper.getMainLooper());

    private Runnable showButtons = new Runnable() {
        @Override
        public void run() {
            fabSave.setVisibility(View.VISIBLE);
            fabCancel.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Copies the live scroll position into offsetFix; it is called before the view is left, so a
     * later onResume or load returns to this spot.
     */
    public void fixScrollOffset() {
        offsetFix = offset;
    }

    /**
     * Resets the form before each load and clears the city list, so a city adapter is set only if
     * the next background load fills the list again. The timezone gets the device default in the
     * same ID [hours] form as the dropdown.
     */
    @Override
    public void onPrepare() {
        txtRaceName.setText("");
        txtRaceName.setTag("");
        txtRaceDate.setText("");
        txtRaceDate.setTag("");
        txtRaceCity.setText("");
        txtTimezone.setText("");
        txtSportType.setText("");
        txtDescription.setText("");
        txtApplicationText.setText("");
        chkPrivateRace.setChecked(false);
        chkShowOnlyConfirmed.setChecked(false);
        chkHasTeamStandings.setChecked(false);
        chkPartialLapRule.setChecked(false);
        chkCalcTotalsRule.setChecked(false);
        cities = null;
        String timezoneOffset = Integer.toString(TimeZone.getDefault().getRawOffset() / 1000 / 3600);
        txtTimezone.setText(TimeZone.getDefault().getID().concat(" [").concat(timezoneOffset).concat("]"));
    }

    @Override
    public void onLoadFinished(Race race) {
        // A null race means the read failed and loadRace has already shown the error. The activity
        // is still told that loading has ended, which requires it to implement LoadEvent.
        if (race == null) {
            ((LoadEvent) requireActivity()).setLoadComplete();
            return;
        }
        txtRaceName.setText(race.name);
        // The name is selected so that typing replaces it. The UID goes into the tag and is
        // written to saved state as rUID.
        txtRaceName.selectAll();
        txtRaceName.setTag(race.rUID);
        txtRaceDate.setText(Service.formatSQLDate(race.date));
        txtRaceDate.setTag(race.date);
        txtRaceCity.setText(race.city);
        txtSportType.setText(race.sportType);
        txtRegistrationInfo.setText(race.infoFieldName);
        txtDescription.setText(race.description);
        txtApplicationText.setText(race.applicationText);
        chkPrivateRace.setChecked(race.privateRace);

        // Установка правила подсчета итогов
        chkCalcTotalsRule.setChecked(false);
        // The integer rule fields map to switches: only the value 1 checks a switch, and any other
        // value leaves it off; saveRace writes back 1 or 0.
        if (race.totalsCountBy == 1) {
            chkCalcTotalsRule.setChecked(true);
        }
        // Установка правила подсчета частичных кругов
        chkPartialLapRule.setChecked(false);
        if (race.partialLapCountMethod == 1) {
            chkPartialLapRule.setChecked(true);
        }
        // Установка правила отображения только подтвержденных участников
        chkShowOnlyConfirmed.setChecked(false);
        if (race.showOnlyConfirmed == 1) {
            chkShowOnlyConfirmed.setChecked(true);
        }

        chkHasTeamStandings.setChecked(race.hasTeamStandings);

        chkNfc.setChecked(race.useNfc);
        chkRfid.setChecked(race.useRfid);
        chkTrackers.setChecked(race.useTrackers);
        chkCurrentLoop.setChecked(race.useCurrentLoop);

        // Rebuilds the ID [hours] label from the stored timezone ID and offset, so checkFill can
        // parse it.
        txtTimezone.setText(race.timezoneId.concat(" [").concat(race.timezone.toString()).concat("]"));

        // The list filled by loadInBackground becomes the autocomplete source; if that read
        // failed, cities stays null and no adapter is set.
        if (cities != null) {
            txtRaceCity.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, cities));
        }

        // Установка изображений
        String imagePath = ServerAddress.url("http://files-host.example:6571") + "/files/" + MiscObjectType.RACE.name().toLowerCase(Locale.ENGLISH) + "/uid/";

        // The stored logo and title values are file UIDs. Each non-empty one is appended to the
        // server file path to load the image. The full URL is kept as the tag, so saveRace
        // recognises it by its prefix and does not upload it again. The activity is also given the
        // race name and logo when it implements Interface; otherwise the cast fails and the
        // exception is ignored.
        if (!race.logo.getUrl().isEmpty()) {
            Service.loadImageIntoView(imagePath + race.logo.getUrl(), logoImageView, loadImageErrorHandler);
            logoImageView.setTag(imagePath + race.logo.getUrl());
            try {
                ((Interface) requireActivity()).customizeActivityForRace(race.name, imagePath + race.logo.getUrl());
            } catch (Exception ignored) {
            }
        }
        if (!race.titlePicture.getUrl().isEmpty()) {
            Service.loadImageIntoView(imagePath + race.titlePicture.getUrl(), titleImageView, loadImageErrorHandler);
            titleImageView.setTag(imagePath + race.titlePicture.getUrl());
        }

        // Restores the scroll snapshot after the fields were refilled, since the new content
        // changes the layout.
        scrollView.post(() -> scrollView.scrollTo(0, offsetFix));

        // The hardware flags and team standings go to the activity only if it implements
        // Interface; a failed cast is caught and ignored.
        try {
            ((Interface) requireActivity()).setupHardware(race.useNfc, race.useRfid, race.useTrackers);
            ((Interface) requireActivity()).hasTeamStandings(race.hasTeamStandings);
        } catch (Exception ignored) {
        }

    }

    /**
     * Reports a failed image load as a long toast with the exception message.
     */
    private final ErrorHandler loadImageErrorHandler = (e) -> Toast.makeText(getContext(), getString(R.string.msg_load_image_error, e.getMessage()), Toast.LENGTH_LONG).show();

    /**
     * Runs off the UI thread: it reads the race, then fills cities with the city list for
     * onLoadFinished. A failure reading the cities is shown in a dialog through the UI thread but
     * does not discard the race.
     */
    @Override
    public Race loadInBackground() {
        Race race = loadRace();
        try {
            cities = Registration.getCities(requireActivity());
        } catch (Exception e) {
            requireActivity().runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
            e.printStackTrace();
        }

        return race;
    }

    /**
     * Reads the race by RUID. On any exception it shows the error in a dialog on the UI thread and
     * returns null, so callers treat null as a failure that has already been reported. The dialog
     * step is guarded as well, because requireActivity throws once the fragment is detached.
     */
    @Nullable
    public Race loadRace() {
        Logger.log(this);
        Race race;
        try {
            race = Race.getFromDB(getContext(), RUID);
            return race;
        } catch (Exception e) {
            try {
                requireActivity().runOnUiThread(() -> mDialog.showBox("", getString(R.string.alert_db_error, e.toString())));
            } catch (Exception ignored) {
            }
            e.printStackTrace();
            return null;
        }
    }

    // Города для автодополнения
    private String[] cities = null;

    /**
     * Функция проверяет правильность заполнения обязательных полей
     *
     * @return true, если заполнены верно или false, если имеются пустые поля
     */
    private boolean checkFill() {
        Logger.log(this);
        boolean result = true;
        // All errors are cleared first, so fields corrected since the last attempt lose their
        // mark. Every field is then checked, so the user sees all problems at once.
        lblRaceName.setError("");
        lblRaceDate.setError("");
        lblRaceCity.setError("");
        lblTimezone.setError("");
        lblSportType.setError("");

        if (txtRaceName.getText().toString().isEmpty()) {
            lblRaceName.setError(getString(R.string.msg_obligatory_field));
            result = false;
        }
        if (txtSportType.getText().toString().isEmpty()) {
            lblSportType.setError(getString(R.string.msg_obligatory_field));
            result = false;
        }
        // The date is judged by its tag, not its text, because the tag is what saveRace stores.
        if (txtRaceDate.getTag() == null) {
            lblRaceDate.setError(getString(R.string.msg_obligatory_field));
            result = false;
        }
        if (txtRaceCity.getText().toString().isEmpty()) {
            lblRaceCity.setError(getString(R.string.msg_obligatory_field));
            result = false;
        }
        // The timezone must look like ID [hours]: the part before " [" must be non-empty, and the
        // part up to "]" must parse as an integer. For "Asia/Kolkata [5]" the parts are
        // "Asia/Kolkata" and "5". Text without " [" throws on index 1, and the catch turns that
        // into the same error.
        if (txtTimezone.getText().toString().split(" \\[")[0].isEmpty()) {
            lblTimezone.setError(getString(R.string.msg_obligatory_field));
            result = false;
        } else {
            try {
                Integer.parseInt(txtTimezone.getText().toString().split(" \\[")[1].split("]")[0]);
            } catch (Exception e) {
                lblTimezone.setError(getString(R.string.msg_obligatory_field));
                result = false;
            }
        }

        return result;
    }

    /**
     * Result callbacks for saveRace; saveRace posts each one to the UI thread.
     */
    private interface SaveRace {
        void onSaveSuccess();

        void onSaveImageError(Exception e);

        void onSaveError(Exception e);
    }

    /**
     * Метод сохраняет гонку в базе данных
     */
    public void saveRace(SaveRace callback) {
        Logger.log(this);
        // Takes the scroll snapshot, then does all database and network work on a new thread.
        fixScrollOffset();
        new Thread(() -> {
            // The race is re-read, so fields not shown in the form keep their stored values; only
            // the form fields are overwritten below.
            Race race = loadRace();
            // Ошибка загрузки уже показана пользователю
            if (race == null) {
                return;
            }
            race.name = txtRaceName.getText().toString().trim();
            race.date = txtRaceDate.getTag().toString();
            race.city = txtRaceCity.getText().toString().trim();
            race.sportType = txtSportType.getText().toString().trim();
            race.infoFieldName = txtRegistrationInfo.getText().toString().trim();
            race.description = txtDescription.getText().toString().trim();
            race.applicationText = txtApplicationText.getText().toString().trim();
            race.timezoneId = txtTimezone.getText().toString().split(" \\[")[0];
            // Relies on checkFill having validated the ID [hours] form; the text is split the same
            // way into the ID and the integer offset.
            race.timezone = Integer.parseInt(txtTimezone.getText().toString().split(" \\[")[1].split("]")[0]);
            race.privateRace = chkPrivateRace.isChecked();

            race.partialLapCountMethod = 0;
            if (chkPartialLapRule.isChecked()) {
                race.partialLapCountMethod = 1;
            }
            race.totalsCountBy = 0;
            if (chkCalcTotalsRule.isChecked()) {
                race.totalsCountBy = 1;
            }
            race.showOnlyConfirmed = 0;
            if (chkShowOnlyConfirmed.isChecked()) {
                race.showOnlyConfirmed = 1;
            }
            race.hasTeamStandings = chkHasTeamStandings.isChecked();

            race.useNfc = chkNfc.isChecked();
            race.useRfid = chkRfid.isChecked();
            race.useTrackers = chkTrackers.isChecked();
            race.useCurrentLoop = chkCurrentLoop.isChecked();

            try {
                // A tag that already starts with the server file prefix means the image is
                // unchanged, so the attachment read from the database stays. Any other tag is a
                // picked content URI: it is resolved to a file path, uploaded, and the returned
                // UID is stored. An empty tag stores an attachment with an empty UID, which
                // removes the image.
                if (logoImageView.getTag() != null) {
                    String path = logoImageView.getTag().toString();
                    if (!path.startsWith(ServerAddress.url("http://files-host.example:6571") + "/files/")) {
                        String fileUID = "";
                        if (!path.isEmpty()) {
                            fileUID = Service.uploadFile(getContext(), new File(FileUtils.getPath(getContext(), Uri.parse(path))), MiscObjectType.RACE.name().toLowerCase(Locale.ENGLISH));
                        }
                        race.logo = new Attachment(Attachment.AttachmentTypes.IMAGE, fileUID, "");
                    }
                }

                // The same rule applies to the title picture.
                if (titleImageView.getTag() != null) {
                    String path = titleImageView.getTag().toString();
                    if (!path.startsWith(ServerAddress.url("http://files-host.example:6571") + "/files/")) {
                        String fileUID = "";
                        if (!path.isEmpty()) {
                            fileUID = Service.uploadFile(getContext(), new File(FileUtils.getPath(getContext(), Uri.parse(path))), MiscObjectType.RACE.name().toLowerCase(Locale.ENGLISH));
                        }
                        race.titlePicture = new Attachment(Attachment.AttachmentTypes.IMAGE, fileUID, "");
                    }
                }

            } catch (Exception e) {
                // An upload failure is reported but does not stop the save; an attachment that was
                // set before the failure stays in the race object.
                e.printStackTrace();
                try {
                    requireActivity().runOnUiThread(() -> callback.onSaveImageError(e));
                } catch (Exception ignored) {
                }
            }

            try {
                // The race is written even after an image error. Success or failure is then posted
                // to the UI thread, and the posting is guarded because requireActivity throws when
                // the fragment is no longer attached.
                race.saveToDB();
                requireActivity().runOnUiThread(callback::onSaveSuccess);
            } catch (Exception e) {
                try {
                    requireActivity().runOnUiThread(() -> callback.onSaveError(e));
                } catch (Exception ignored) {
                }
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void beforeOpenNewActivity() {
        // Opening another activity takes the scroll snapshot, so the form comes back at the same
        // spot.
        fixScrollOffset();
    }

    /**
     * Optional hooks on the hosting activity; each call into it is wrapped in a try block, so an
     * activity that does not implement it is skipped.
     */
    public interface Interface {
        void customizeActivityForRace(String eventName, String imagePath);

        void hasTeamStandings(boolean has);

        void setupHardware(boolean useNfc, boolean useRfid, boolean useTrackers);
    }
}
