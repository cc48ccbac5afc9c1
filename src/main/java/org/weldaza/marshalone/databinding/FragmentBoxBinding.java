/*
 * Binds the fragment_box layout, giving typed access to twenty-three views: six ImageViews, twelve
 * TextViews, one ImageButton and three Buttons, plus the ConstraintLayout root exposed again as
 * mainLayout. The inflate overloads create the view tree and pass it to bind. bind resolves
 * twenty-two children by id in declaration order and constructs the binding only when all are
 * present. mainLayout is never looked up; it is the root view itself, so it and getRoot() return
 * the same object.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class FragmentBoxBinding implements ViewBinding {
    /**
     * This is the private root reference returned by getRoot; bind stores the same view here and
     * in mainLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ageImageView;

    @NonNull
    public final TextView ageTextView;

    @NonNull
    public final ImageView birthdayImageView;

    @NonNull
    public final ImageView cityImageView;

    @NonNull
    public final TextView cityTextView;

    @NonNull
    public final ImageButton copyLastGpsPositionImageButton;

    @NonNull
    public final ImageView gpsTrackerImageView;

    @NonNull
    public final TextView gpsTrackerTextView;

    @NonNull
    public final Button hallOfFameButton;

    @NonNull
    public final TextView infoTextView;

    @NonNull
    public final TextView lapsInfoTextView;

    @NonNull
    public final TextView lastGpsPositionTextView;

    /**
     * Holds the root itself rather than a child, so setting properties on it affects the whole
     * layout, just as working through getRoot() would.
     */
    @NonNull
    public final ConstraintLayout mainLayout;

    @NonNull
    public final TextView mottoTextView;

    @NonNull
    public final TextView nameTextView;

    @NonNull
    public final TextView numberTextView;

    @NonNull
    public final ImageView phoneImageView;

    @NonNull
    public final TextView phoneTextView;

    @NonNull
    public final ImageView photoImageView;

    @NonNull
    public final TextView registrationInfoTextView;

    @NonNull
    public final Button saveTrackButton;

    @NonNull
    public final Button showTrackButton;

    @NonNull
    public final TextView teamTextView;

    /**
     * Private, so instances only come from bind after every child view has been found.
     */
    private FragmentBoxBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ageImageView,
            @NonNull TextView ageTextView, @NonNull ImageView birthdayImageView,
            @NonNull ImageView cityImageView, @NonNull TextView cityTextView,
            @NonNull ImageButton copyLastGpsPositionImageButton,
            @NonNull ImageView gpsTrackerImageView, @NonNull TextView gpsTrackerTextView,
            @NonNull Button hallOfFameButton, @NonNull TextView infoTextView,
            @NonNull TextView lapsInfoTextView, @NonNull TextView lastGpsPositionTextView,
            @NonNull ConstraintLayout mainLayout, @NonNull TextView mottoTextView,
            @NonNull TextView nameTextView, @NonNull TextView numberTextView,
            @NonNull ImageView phoneImageView, @NonNull TextView phoneTextView,
            @NonNull ImageView photoImageView, @NonNull TextView registrationInfoTextView,
            @NonNull Button saveTrackButton, @NonNull Button showTrackButton,
            @NonNull TextView teamTextView) {
        this.rootView = rootView;
        this.ageImageView = ageImageView;
        this.ageTextView = ageTextView;
        this.birthdayImageView = birthdayImageView;
        this.cityImageView = cityImageView;
        this.cityTextView = cityTextView;
        this.copyLastGpsPositionImageButton = copyLastGpsPositionImageButton;
        this.gpsTrackerImageView = gpsTrackerImageView;
        this.gpsTrackerTextView = gpsTrackerTextView;
        this.hallOfFameButton = hallOfFameButton;
        this.infoTextView = infoTextView;
        this.lapsInfoTextView = lapsInfoTextView;
        this.lastGpsPositionTextView = lastGpsPositionTextView;
        this.mainLayout = mainLayout;
        this.mottoTextView = mottoTextView;
        this.nameTextView = nameTextView;
        this.numberTextView = numberTextView;
        this.phoneImageView = phoneImageView;
        this.phoneTextView = phoneTextView;
        this.photoImageView = photoImageView;
        this.registrationInfoTextView = registrationInfoTextView;
        this.saveTrackButton = saveTrackButton;
        this.showTrackButton = showTrackButton;
        this.teamTextView = teamTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBoxBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so the root is returned detached and with no
        // container-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBoxBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here; when a parent is given, it only shapes the root's layout
        // params, and the returned View is the layout root itself.
        View root = inflater.inflate(R.layout.fragment_box, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, which requires a non-null parent, or
            // addView throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBoxBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Every lookup stores its id first, so a break leaves id naming the failing view. For
        // example, if photoImageView is absent, the seventeen lookups before it succeed, id
        // becomes R.id.photoImageView, and the constructor is skipped. The thrown message then
        // ends in id/photoImageView, and any later missing views go unreported.
        missingId: {
            id = R.id.ageImageView;
            // findChildViewById returns null when no view below rootView has this id, and that
            // null alone triggers the break.
            ImageView ageImageView = ViewBindings.findChildViewById(rootView, id);
            if (ageImageView == null) {
                break missingId;
            }

            id = R.id.ageTextView;
            TextView ageTextView = ViewBindings.findChildViewById(rootView, id);
            if (ageTextView == null) {
                break missingId;
            }

            id = R.id.birthdayImageView;
            ImageView birthdayImageView = ViewBindings.findChildViewById(rootView, id);
            if (birthdayImageView == null) {
                break missingId;
            }

            id = R.id.cityImageView;
            ImageView cityImageView = ViewBindings.findChildViewById(rootView, id);
            if (cityImageView == null) {
                break missingId;
            }

            id = R.id.cityTextView;
            TextView cityTextView = ViewBindings.findChildViewById(rootView, id);
            if (cityTextView == null) {
                break missingId;
            }

            id = R.id.copyLastGpsPositionImageButton;
            ImageButton copyLastGpsPositionImageButton = ViewBindings.findChildViewById(rootView, id);
            if (copyLastGpsPositionImageButton == null) {
                break missingId;
            }

            id = R.id.gpsTrackerImageView;
            ImageView gpsTrackerImageView = ViewBindings.findChildViewById(rootView, id);
            if (gpsTrackerImageView == null) {
                break missingId;
            }

            id = R.id.gpsTrackerTextView;
            TextView gpsTrackerTextView = ViewBindings.findChildViewById(rootView, id);
            if (gpsTrackerTextView == null) {
                break missingId;
            }

            id = R.id.hallOfFameButton;
            // The lookup is generic, so if this id belongs to a view that is not a Button, the
            // assignment throws ClassCastException rather than breaking to the missing-id path.
            Button hallOfFameButton = ViewBindings.findChildViewById(rootView, id);
            if (hallOfFameButton == null) {
                break missingId;
            }

            id = R.id.infoTextView;
            TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
            if (infoTextView == null) {
                break missingId;
            }

            id = R.id.lapsInfoTextView;
            TextView lapsInfoTextView = ViewBindings.findChildViewById(rootView, id);
            if (lapsInfoTextView == null) {
                break missingId;
            }

            id = R.id.lastGpsPositionTextView;
            TextView lastGpsPositionTextView = ViewBindings.findChildViewById(rootView, id);
            if (lastGpsPositionTextView == null) {
                break missingId;
            }

            // The root is not a looked-up child. This cast runs after the first twelve lookups, so
            // a root that is not a ConstraintLayout throws ClassCastException here once those
            // twelve views are found, before any later child is checked, rather than producing the
            // missing-id error.
            ConstraintLayout mainLayout = (ConstraintLayout) rootView;

            // Lookups resume after the root cast, so a missing view from here on is reported only
            // for roots that passed that cast.
            id = R.id.mottoTextView;
            TextView mottoTextView = ViewBindings.findChildViewById(rootView, id);
            if (mottoTextView == null) {
                break missingId;
            }

            id = R.id.nameTextView;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) {
                break missingId;
            }

            id = R.id.numberTextView;
            TextView numberTextView = ViewBindings.findChildViewById(rootView, id);
            if (numberTextView == null) {
                break missingId;
            }

            id = R.id.phoneImageView;
            ImageView phoneImageView = ViewBindings.findChildViewById(rootView, id);
            if (phoneImageView == null) {
                break missingId;
            }

            id = R.id.phoneTextView;
            TextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
            if (phoneTextView == null) {
                break missingId;
            }

            id = R.id.photoImageView;
            ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
            if (photoImageView == null) {
                break missingId;
            }

            id = R.id.registrationInfoTextView;
            TextView registrationInfoTextView = ViewBindings.findChildViewById(rootView, id);
            if (registrationInfoTextView == null) {
                break missingId;
            }

            id = R.id.saveTrackButton;
            Button saveTrackButton = ViewBindings.findChildViewById(rootView, id);
            if (saveTrackButton == null) {
                break missingId;
            }

            id = R.id.showTrackButton;
            Button showTrackButton = ViewBindings.findChildViewById(rootView, id);
            if (showTrackButton == null) {
                break missingId;
            }

            id = R.id.teamTextView;
            TextView teamTextView = ViewBindings.findChildViewById(rootView, id);
            // This is the final lookup; all twenty-two children must be non-null to reach the
            // return.
            if (teamTextView == null) {
                break missingId;
            }

            // This second cast of rootView cannot fail, since the identical cast for mainLayout
            // already succeeded.
            return new FragmentBoxBinding((ConstraintLayout) rootView, ageImageView, ageTextView,
                    birthdayImageView, cityImageView, cityTextView, copyLastGpsPositionImageButton,
                    gpsTrackerImageView, gpsTrackerTextView, hallOfFameButton, infoTextView,
                    lapsInfoTextView, lastGpsPositionTextView, mainLayout, mottoTextView,
                    nameTextView, numberTextView, phoneImageView, phoneTextView, photoImageView,
                    registrationInfoTextView, saveTrackButton, showTrackButton, teamTextView);
        }
        // getResourceName converts the integer id into its package:id/entry name, so the message
        // names the view as the layout does.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null guarantees that no caller receives a binding with a
        // null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
