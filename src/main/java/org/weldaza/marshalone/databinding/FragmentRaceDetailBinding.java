/*
 * Wraps an inflated fragment_race_detail view tree: a ConstraintLayout root plus thirty-four
 * required children. Among them are nine switches, two floating action buttons, eight
 * TextInputLayout and eight text-entry fields, three FrameLayout containers and two images. The
 * inflate overloads build the tree and pass its root to bind, which looks every child up in
 * declaration order. bind calls the private constructor only if all thirty-four are found. Nothing
 * is mutable afterwards, and this class reads or writes no view state; listeners, text and checked
 * states are left to the holder.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

/**
 * The only constructor is private, and bind reaches it only after every lookup has succeeded. Any
 * instance a caller holds therefore has all thirty-four child references non-null.
 */
public final class FragmentRaceDetailBinding implements ViewBinding {
    /**
     * Private and reached through getRoot; typed ConstraintLayout because bind casts the root view
     * to that class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * chkCalcTotalsRule through chkTrackers are nine SwitchMaterial views; the binding only stores
     * them, so their checked state must be read and written by the holder.
     */
    @NonNull
    public final SwitchMaterial chkCalcTotalsRule;

    @NonNull
    public final SwitchMaterial chkCurrentLoop;

    @NonNull
    public final SwitchMaterial chkHasTeamStandings;

    @NonNull
    public final SwitchMaterial chkNFC;

    @NonNull
    public final SwitchMaterial chkPartialLapRule;

    @NonNull
    public final SwitchMaterial chkPrivate;

    @NonNull
    public final SwitchMaterial chkRFID;

    @NonNull
    public final SwitchMaterial chkShowOnlyConfirmed;

    @NonNull
    public final SwitchMaterial chkTrackers;

    /**
     * fabCancel and fabSave are only stored here; no click listener is attached by this class.
     */
    @NonNull
    public final FloatingActionButton fabCancel;

    @NonNull
    public final FloatingActionButton fabSave;

    /**
     * filesGalleryFrame, imagesGalleryFrame and linksGalleryFrame are typed only as FrameLayout,
     * so callers get plain container methods and must cast any child they find inside.
     */
    @NonNull
    public final FrameLayout filesGalleryFrame;

    @NonNull
    public final FrameLayout imagesGalleryFrame;

    /**
     * The eight lbl fields are TextInputLayout, while the txt fields below are the editable views.
     * Hints or errors and the text itself are therefore reached through different members.
     */
    @NonNull
    public final TextInputLayout lblApplicationText;

    @NonNull
    public final TextInputLayout lblCity;

    @NonNull
    public final TextInputLayout lblDescription;

    @NonNull
    public final TextInputLayout lblRaceDate;

    @NonNull
    public final TextInputLayout lblRaceName;

    @NonNull
    public final TextInputLayout lblRegistrationInfoFieldName;

    @NonNull
    public final TextInputLayout lblSportType;

    @NonNull
    public final TextInputLayout lblTimezone;

    /**
     * linearLayout and scrollView are held like the input views, so a caller can change
     * layout-level properties such as visibility on them directly.
     */
    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final FrameLayout linksGalleryFrame;

    /**
     * logoImageView and titleImageView are plain ImageView references; no image is loaded by this
     * class.
     */
    @NonNull
    public final ImageView logoImageView;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final ImageView titleImageView;

    @NonNull
    public final TextInputEditText txtApplicationText;

    /**
     * txtCity and txtTimezone are MaterialAutoCompleteTextView, unlike the other six txt fields,
     * which are TextInputEditText. Only these two take a suggestion adapter through setAdapter.
     */
    @NonNull
    public final MaterialAutoCompleteTextView txtCity;

    @NonNull
    public final TextInputEditText txtDescription;

    @NonNull
    public final TextInputEditText txtRaceDate;

    @NonNull
    public final TextInputEditText txtRaceName;

    @NonNull
    public final TextInputEditText txtRegistrationInfoName;

    @NonNull
    public final TextInputEditText txtSportType;

    @NonNull
    public final MaterialAutoCompleteTextView txtTimezone;

    /**
     * Only bind calls this. Many parameters share a type, for example nine SwitchMaterial in a
     * row, so swapping two arguments would still compile and silently wire a field to the wrong
     * view. The argument order must match the field order.
     */
    private FragmentRaceDetailBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull SwitchMaterial chkCalcTotalsRule,
                                      @NonNull SwitchMaterial chkCurrentLoop,
                                      @NonNull SwitchMaterial chkHasTeamStandings,
                                      @NonNull SwitchMaterial chkNFC,
                                      @NonNull SwitchMaterial chkPartialLapRule,
                                      @NonNull SwitchMaterial chkPrivate,
                                      @NonNull SwitchMaterial chkRFID,
                                      @NonNull SwitchMaterial chkShowOnlyConfirmed,
                                      @NonNull SwitchMaterial chkTrackers,
                                      @NonNull FloatingActionButton fabCancel,
                                      @NonNull FloatingActionButton fabSave,
                                      @NonNull FrameLayout filesGalleryFrame,
                                      @NonNull FrameLayout imagesGalleryFrame,
                                      @NonNull TextInputLayout lblApplicationText,
                                      @NonNull TextInputLayout lblCity,
                                      @NonNull TextInputLayout lblDescription,
                                      @NonNull TextInputLayout lblRaceDate,
                                      @NonNull TextInputLayout lblRaceName,
                                      @NonNull TextInputLayout lblRegistrationInfoFieldName,
                                      @NonNull TextInputLayout lblSportType,
                                      @NonNull TextInputLayout lblTimezone,
                                      @NonNull LinearLayout linearLayout,
                                      @NonNull FrameLayout linksGalleryFrame,
                                      @NonNull ImageView logoImageView,
                                      @NonNull NestedScrollView scrollView,
                                      @NonNull ImageView titleImageView,
                                      @NonNull TextInputEditText txtApplicationText,
                                      @NonNull MaterialAutoCompleteTextView txtCity,
                                      @NonNull TextInputEditText txtDescription,
                                      @NonNull TextInputEditText txtRaceDate,
                                      @NonNull TextInputEditText txtRaceName,
                                      @NonNull TextInputEditText txtRegistrationInfoName,
                                      @NonNull TextInputEditText txtSportType,
                                      @NonNull MaterialAutoCompleteTextView txtTimezone) {
        this.rootView = rootView;
        // Each assignment stores a reference only; the views stay part of the inflated tree, and
        // the binding keeps them reachable for as long as it is itself referenced.
        this.chkCalcTotalsRule = chkCalcTotalsRule;
        this.chkCurrentLoop = chkCurrentLoop;
        this.chkHasTeamStandings = chkHasTeamStandings;
        this.chkNFC = chkNFC;
        this.chkPartialLapRule = chkPartialLapRule;
        this.chkPrivate = chkPrivate;
        this.chkRFID = chkRFID;
        this.chkShowOnlyConfirmed = chkShowOnlyConfirmed;
        this.chkTrackers = chkTrackers;
        this.fabCancel = fabCancel;
        this.fabSave = fabSave;
        this.filesGalleryFrame = filesGalleryFrame;
        this.imagesGalleryFrame = imagesGalleryFrame;
        this.lblApplicationText = lblApplicationText;
        this.lblCity = lblCity;
        this.lblDescription = lblDescription;
        this.lblRaceDate = lblRaceDate;
        this.lblRaceName = lblRaceName;
        this.lblRegistrationInfoFieldName = lblRegistrationInfoFieldName;
        this.lblSportType = lblSportType;
        this.lblTimezone = lblTimezone;
        this.linearLayout = linearLayout;
        this.linksGalleryFrame = linksGalleryFrame;
        this.logoImageView = logoImageView;
        this.scrollView = scrollView;
        this.titleImageView = titleImageView;
        this.txtApplicationText = txtApplicationText;
        this.txtCity = txtCity;
        this.txtDescription = txtDescription;
        this.txtRaceDate = txtRaceDate;
        this.txtRaceName = txtRaceName;
        this.txtRegistrationInfoName = txtRegistrationInfoName;
        this.txtSportType = txtSportType;
        this.txtTimezone = txtTimezone;
    }

    /**
     * Returns the exact view that was passed to bind.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no container, the root receives no layout parameters from one and stays unattached.
     */
    @NonNull
    public static FragmentRaceDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing attachToParent true with a null parent fails at addView before any view lookup
     * happens.
     */
    @NonNull
    public static FragmentRaceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout's own root rather than parent. bind
        // needs that root, and parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.fragment_race_detail, parent, false);
        // Attaching by hand after inflation gives the same tree as inflating with attachToRoot
        // true, but keeps the returned view the root.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional attach, so a missing child throws even though the root may
        // already be inside parent.
        return bind(root);
    }

    /**
     * Fails on the first missing child rather than gathering them all, so restoring one missing id
     * can expose another on the next inflate.
     */
    @NonNull
    public static FragmentRaceDetailBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Every failed lookup breaks to the single error path below, and id is assigned just
        // before each lookup so that after a break it names the view that was not found. Checks
        // follow the field order, so if lblCity and txtCity were both absent, the message would
        // name lblCity, because all lbl lookups run before the txt ones.
        missingId: {
            id = R.id.chkCalcTotalsRule;
            // findChildViewById searches the root's descendants but not the root itself. Its
            // generic result is taken as the declared type, so a view with this id but another
            // class fails with ClassCastException rather than null.
            SwitchMaterial chkCalcTotalsRule = ViewBindings.findChildViewById(rootView, id);
            if (chkCalcTotalsRule == null) {
                break missingId;
            }

            id = R.id.chkCurrentLoop;
            SwitchMaterial chkCurrentLoop = ViewBindings.findChildViewById(rootView, id);
            if (chkCurrentLoop == null) {
                break missingId;
            }

            id = R.id.chkHasTeamStandings;
            SwitchMaterial chkHasTeamStandings = ViewBindings.findChildViewById(rootView, id);
            if (chkHasTeamStandings == null) {
                break missingId;
            }

            id = R.id.chkNFC;
            SwitchMaterial chkNFC = ViewBindings.findChildViewById(rootView, id);
            if (chkNFC == null) {
                break missingId;
            }

            id = R.id.chkPartialLapRule;
            SwitchMaterial chkPartialLapRule = ViewBindings.findChildViewById(rootView, id);
            if (chkPartialLapRule == null) {
                break missingId;
            }

            id = R.id.chkPrivate;
            SwitchMaterial chkPrivate = ViewBindings.findChildViewById(rootView, id);
            if (chkPrivate == null) {
                break missingId;
            }

            id = R.id.chkRFID;
            SwitchMaterial chkRFID = ViewBindings.findChildViewById(rootView, id);
            if (chkRFID == null) {
                break missingId;
            }

            id = R.id.chkShowOnlyConfirmed;
            SwitchMaterial chkShowOnlyConfirmed = ViewBindings.findChildViewById(rootView, id);
            if (chkShowOnlyConfirmed == null) {
                break missingId;
            }

            id = R.id.chkTrackers;
            SwitchMaterial chkTrackers = ViewBindings.findChildViewById(rootView, id);
            if (chkTrackers == null) {
                break missingId;
            }

            // Buttons are checked after all nine switches, so a missing switch is reported before
            // a missing button.
            id = R.id.fabCancel;
            FloatingActionButton fabCancel = ViewBindings.findChildViewById(rootView, id);
            if (fabCancel == null) {
                break missingId;
            }

            id = R.id.fabSave;
            FloatingActionButton fabSave = ViewBindings.findChildViewById(rootView, id);
            if (fabSave == null) {
                break missingId;
            }

            id = R.id.filesGalleryFrame;
            FrameLayout filesGalleryFrame = ViewBindings.findChildViewById(rootView, id);
            if (filesGalleryFrame == null) {
                break missingId;
            }

            id = R.id.imagesGalleryFrame;
            FrameLayout imagesGalleryFrame = ViewBindings.findChildViewById(rootView, id);
            if (imagesGalleryFrame == null) {
                break missingId;
            }

            // The lbl lookups sit between imagesGalleryFrame and linearLayout in the check order,
            // matching the field declarations.
            id = R.id.lblApplicationText;
            TextInputLayout lblApplicationText = ViewBindings.findChildViewById(rootView, id);
            if (lblApplicationText == null) {
                break missingId;
            }

            id = R.id.lblCity;
            TextInputLayout lblCity = ViewBindings.findChildViewById(rootView, id);
            if (lblCity == null) {
                break missingId;
            }

            id = R.id.lblDescription;
            TextInputLayout lblDescription = ViewBindings.findChildViewById(rootView, id);
            if (lblDescription == null) {
                break missingId;
            }

            id = R.id.lblRaceDate;
            TextInputLayout lblRaceDate = ViewBindings.findChildViewById(rootView, id);
            if (lblRaceDate == null) {
                break missingId;
            }

            id = R.id.lblRaceName;
            TextInputLayout lblRaceName = ViewBindings.findChildViewById(rootView, id);
            if (lblRaceName == null) {
                break missingId;
            }

            id = R.id.lblRegistrationInfoFieldName;
            TextInputLayout lblRegistrationInfoFieldName = ViewBindings.findChildViewById(rootView, id);
            if (lblRegistrationInfoFieldName == null) {
                break missingId;
            }

            id = R.id.lblSportType;
            TextInputLayout lblSportType = ViewBindings.findChildViewById(rootView, id);
            if (lblSportType == null) {
                break missingId;
            }

            id = R.id.lblTimezone;
            TextInputLayout lblTimezone = ViewBindings.findChildViewById(rootView, id);
            if (lblTimezone == null) {
                break missingId;
            }

            // linearLayout is looked up after all lbl fields; like every other child, it must be
            // present even if a caller never touches it.
            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.linksGalleryFrame;
            FrameLayout linksGalleryFrame = ViewBindings.findChildViewById(rootView, id);
            if (linksGalleryFrame == null) {
                break missingId;
            }

            id = R.id.logoImageView;
            ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
            if (logoImageView == null) {
                break missingId;
            }

            // This one id is read from the com.hbb20 R class instead of the app's R, so the lookup
            // uses whatever value that class holds for scrollView.
            id = com.hbb20.R.id.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.titleImageView;
            ImageView titleImageView = ViewBindings.findChildViewById(rootView, id);
            if (titleImageView == null) {
                break missingId;
            }

            // The txt lookups run last, so a layout missing only text fields passes every other
            // check first.
            id = R.id.txtApplicationText;
            TextInputEditText txtApplicationText = ViewBindings.findChildViewById(rootView, id);
            if (txtApplicationText == null) {
                break missingId;
            }

            id = R.id.txtCity;
            MaterialAutoCompleteTextView txtCity = ViewBindings.findChildViewById(rootView, id);
            if (txtCity == null) {
                break missingId;
            }

            id = R.id.txtDescription;
            TextInputEditText txtDescription = ViewBindings.findChildViewById(rootView, id);
            if (txtDescription == null) {
                break missingId;
            }

            id = R.id.txtRaceDate;
            TextInputEditText txtRaceDate = ViewBindings.findChildViewById(rootView, id);
            if (txtRaceDate == null) {
                break missingId;
            }

            id = R.id.txtRaceName;
            TextInputEditText txtRaceName = ViewBindings.findChildViewById(rootView, id);
            if (txtRaceName == null) {
                break missingId;
            }

            id = R.id.txtRegistrationInfoName;
            TextInputEditText txtRegistrationInfoName = ViewBindings.findChildViewById(rootView, id);
            if (txtRegistrationInfoName == null) {
                break missingId;
            }

            id = R.id.txtSportType;
            TextInputEditText txtSportType = ViewBindings.findChildViewById(rootView, id);
            if (txtSportType == null) {
                break missingId;
            }

            // Last of the thirty-four checks; reaching the return below means every lookup found
            // its view.
            id = R.id.txtTimezone;
            MaterialAutoCompleteTextView txtTimezone = ViewBindings.findChildViewById(rootView, id);
            if (txtTimezone == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order, and the cast throws
            // ClassCastException if the layout's root is not a ConstraintLayout.
            return new FragmentRaceDetailBinding((ConstraintLayout) rootView, chkCalcTotalsRule,
                    chkCurrentLoop, chkHasTeamStandings, chkNFC, chkPartialLapRule, chkPrivate,
                    chkRFID, chkShowOnlyConfirmed, chkTrackers, fabCancel, fabSave,
                    filesGalleryFrame, imagesGalleryFrame, lblApplicationText, lblCity,
                    lblDescription, lblRaceDate, lblRaceName, lblRegistrationInfoFieldName,
                    lblSportType, lblTimezone, linearLayout, linksGalleryFrame, logoImageView,
                    scrollView, titleImageView, txtApplicationText, txtCity, txtDescription,
                    txtRaceDate, txtRaceName, txtRegistrationInfoName, txtSportType, txtTimezone);
        }
        // Turns the numeric id into its package:type/name form; a missing txtTimezone, for
        // example, gives a message ending in id/txtTimezone.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers that want to handle a bad layout must catch NullPointerException, as no
        // dedicated exception type is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
