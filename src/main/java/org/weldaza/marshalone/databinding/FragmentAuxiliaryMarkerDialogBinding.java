/*
 * Binds the fragment_auxiliary_marker_dialog layout, giving typed access to fourteen views under
 * its ConstraintLayout root: an AutoCompleteTextView, two Buttons, four TextInputEditText fields,
 * five TextInputLayout containers and two TextViews. The inflate overloads create the view tree
 * and pass it to bind. bind resolves every child by id in declaration order and constructs the
 * binding only when all fourteen are present, so a returned instance never holds a null field.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

public final class FragmentAuxiliaryMarkerDialogBinding implements ViewBinding {
    /**
     * This is the same object bind received, cast to ConstraintLayout; getRoot returns it so
     * callers can place the whole tree in a hierarchy.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AutoCompleteTextView actvAuxiliaryMarkerType;

    @NonNull
    public final Button btnAuxiliaryMarkerCancel;

    @NonNull
    public final Button btnAuxiliaryMarkerOk;

    @NonNull
    public final TextInputEditText etMarshalDescription;

    @NonNull
    public final TextInputEditText etMarshalNumber;

    @NonNull
    public final TextInputEditText etMarshalPhone;

    @NonNull
    public final TextInputEditText etMediaLink;

    @NonNull
    public final TextInputLayout tilAuxiliaryMarkerType;

    @NonNull
    public final TextInputLayout tilMarshalDescription;

    @NonNull
    public final TextInputLayout tilMarshalNumber;

    @NonNull
    public final TextInputLayout tilMarshalPhone;

    @NonNull
    public final TextInputLayout tilMediaLink;

    @NonNull
    public final TextView tvAuxiliaryMarkerCoordinates;

    @NonNull
    public final TextView tvAuxiliaryMarkerDialogTitle;

    /**
     * Private, so instances only come from bind after every argument has been found under the
     * root.
     */
    private FragmentAuxiliaryMarkerDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull AutoCompleteTextView actvAuxiliaryMarkerType,
            @NonNull Button btnAuxiliaryMarkerCancel, @NonNull Button btnAuxiliaryMarkerOk,
            @NonNull TextInputEditText etMarshalDescription,
            @NonNull TextInputEditText etMarshalNumber, @NonNull TextInputEditText etMarshalPhone,
            @NonNull TextInputEditText etMediaLink,
            @NonNull TextInputLayout tilAuxiliaryMarkerType,
            @NonNull TextInputLayout tilMarshalDescription,
            @NonNull TextInputLayout tilMarshalNumber, @NonNull TextInputLayout tilMarshalPhone,
            @NonNull TextInputLayout tilMediaLink,
            @NonNull TextView tvAuxiliaryMarkerCoordinates,
            @NonNull TextView tvAuxiliaryMarkerDialogTitle) {
        this.rootView = rootView;
        this.actvAuxiliaryMarkerType = actvAuxiliaryMarkerType;
        this.btnAuxiliaryMarkerCancel = btnAuxiliaryMarkerCancel;
        this.btnAuxiliaryMarkerOk = btnAuxiliaryMarkerOk;
        this.etMarshalDescription = etMarshalDescription;
        this.etMarshalNumber = etMarshalNumber;
        this.etMarshalPhone = etMarshalPhone;
        this.etMediaLink = etMediaLink;
        this.tilAuxiliaryMarkerType = tilAuxiliaryMarkerType;
        this.tilMarshalDescription = tilMarshalDescription;
        this.tilMarshalNumber = tilMarshalNumber;
        this.tilMarshalPhone = tilMarshalPhone;
        this.tilMediaLink = tilMediaLink;
        this.tvAuxiliaryMarkerCoordinates = tvAuxiliaryMarkerCoordinates;
        this.tvAuxiliaryMarkerDialogTitle = tvAuxiliaryMarkerDialogTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAuxiliaryMarkerDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent and false yields a detached root whose layout params are not
        // derived from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAuxiliaryMarkerDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here. When a parent is given, it only lets the root's layout
        // params be built for that container, and the result is the layout root rather than the
        // parent.
        View root = inflater.inflate(R.layout.fragment_auxiliary_marker_dialog, parent, false);
        // If attachToParent is true, parent must be non-null, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAuxiliaryMarkerDialogBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The labelled block lets any failed lookup skip the constructor with id still holding the
        // failing view's id. For example, if tilMarshalPhone is absent, the ten lookups before it
        // succeed, id becomes R.id.tilMarshalPhone, and the break jumps past the return. The
        // message then ends in id/tilMarshalPhone; only the first missing view in this order is
        // reported, even when later ones are absent too.
        missingId: {
            id = R.id.actvAuxiliaryMarkerType;
            // findChildViewById returns null when no view below rootView carries this id, and that
            // null alone triggers the break.
            AutoCompleteTextView actvAuxiliaryMarkerType = ViewBindings.findChildViewById(rootView, id);
            if (actvAuxiliaryMarkerType == null) {
                break missingId;
            }

            id = R.id.btnAuxiliaryMarkerCancel;
            Button btnAuxiliaryMarkerCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnAuxiliaryMarkerCancel == null) {
                break missingId;
            }

            id = R.id.btnAuxiliaryMarkerOk;
            Button btnAuxiliaryMarkerOk = ViewBindings.findChildViewById(rootView, id);
            if (btnAuxiliaryMarkerOk == null) {
                break missingId;
            }

            id = R.id.etMarshalDescription;
            TextInputEditText etMarshalDescription = ViewBindings.findChildViewById(rootView, id);
            if (etMarshalDescription == null) {
                break missingId;
            }

            id = R.id.etMarshalNumber;
            TextInputEditText etMarshalNumber = ViewBindings.findChildViewById(rootView, id);
            if (etMarshalNumber == null) {
                break missingId;
            }

            id = R.id.etMarshalPhone;
            TextInputEditText etMarshalPhone = ViewBindings.findChildViewById(rootView, id);
            if (etMarshalPhone == null) {
                break missingId;
            }

            id = R.id.etMediaLink;
            TextInputEditText etMediaLink = ViewBindings.findChildViewById(rootView, id);
            if (etMediaLink == null) {
                break missingId;
            }

            // The TextInputLayout lookups follow the four edit-text lookups, so an absent
            // container is reported only if every TextInputEditText was found.
            id = R.id.tilAuxiliaryMarkerType;
            TextInputLayout tilAuxiliaryMarkerType = ViewBindings.findChildViewById(rootView, id);
            if (tilAuxiliaryMarkerType == null) {
                break missingId;
            }

            id = R.id.tilMarshalDescription;
            TextInputLayout tilMarshalDescription = ViewBindings.findChildViewById(rootView, id);
            if (tilMarshalDescription == null) {
                break missingId;
            }

            id = R.id.tilMarshalNumber;
            TextInputLayout tilMarshalNumber = ViewBindings.findChildViewById(rootView, id);
            if (tilMarshalNumber == null) {
                break missingId;
            }

            id = R.id.tilMarshalPhone;
            TextInputLayout tilMarshalPhone = ViewBindings.findChildViewById(rootView, id);
            if (tilMarshalPhone == null) {
                break missingId;
            }

            id = R.id.tilMediaLink;
            TextInputLayout tilMediaLink = ViewBindings.findChildViewById(rootView, id);
            if (tilMediaLink == null) {
                break missingId;
            }

            id = R.id.tvAuxiliaryMarkerCoordinates;
            TextView tvAuxiliaryMarkerCoordinates = ViewBindings.findChildViewById(rootView, id);
            if (tvAuxiliaryMarkerCoordinates == null) {
                break missingId;
            }

            // This is the last lookup; reaching the return requires this view and all thirteen
            // earlier ones to be non-null.
            id = R.id.tvAuxiliaryMarkerDialogTitle;
            TextView tvAuxiliaryMarkerDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvAuxiliaryMarkerDialogTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout, which can
            // happen only after all fourteen lookups have succeeded.
            return new FragmentAuxiliaryMarkerDialogBinding((ConstraintLayout) rootView,
                    actvAuxiliaryMarkerType, btnAuxiliaryMarkerCancel, btnAuxiliaryMarkerOk,
                    etMarshalDescription, etMarshalNumber, etMarshalPhone, etMediaLink,
                    tilAuxiliaryMarkerType, tilMarshalDescription, tilMarshalNumber,
                    tilMarshalPhone, tilMediaLink, tvAuxiliaryMarkerCoordinates,
                    tvAuxiliaryMarkerDialogTitle);
        }
        // getResourceName turns the integer id into its package:id/entry name, so the message
        // identifies the view as it is named in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never receive a partly bound dialog.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
