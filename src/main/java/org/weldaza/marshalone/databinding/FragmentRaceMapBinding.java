/*
 * Wraps the race map layout's view tree in an object that holds typed references to its root
 * FrameLayout and five child views found by ID. A caller either passes a LayoutInflater to
 * inflate, which builds the tree and hands it to bind, or passes an existing tree straight to
 * bind. bind finds every child before the private constructor stores them in final fields, and it
 * throws if any child is missing.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

/**
 * A view binding class for the layout
 * {@code R.layout.fragment_race_map}.
 * <p>
 * Instances of this class hold direct references to the {@link android.view.View} objects of the
 * layout with IDs in the view hierarchy according to their assignment to view fields in the binding class.
 * <p>
 * Do not modify the contents of this class since it is generated for you.
 */
public final class FragmentRaceMapBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to FrameLayout, so the layout's top
   * element must be one or bind fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialAutoCompleteTextView classAutocompleteTextView;

  @NonNull
  public final TextInputLayout classTextInputLayout;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final FrameLayout mapFrame;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so none of the fields is ever
   * null.
   */
  private FragmentRaceMapBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialAutoCompleteTextView classAutocompleteTextView,
      @NonNull TextInputLayout classTextInputLayout, @NonNull FrameLayout loadingFrameLayout,
      @NonNull FrameLayout mapFrame, @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.classAutocompleteTextView = classAutocompleteTextView;
    this.classTextInputLayout = classTextInputLayout;
    this.loadingFrameLayout = loadingFrameLayout;
    this.mapFrame = mapFrame;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaceMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the returned root has no
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaceMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches below by hand; the parent is still passed so the root
    // gets layout parameters suited to that container. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_race_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaceMapBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that was not
    // found; lookups run in alphabetical order of ID name.
    missingId: {
      id = R.id.classAutocompleteTextView;
      MaterialAutoCompleteTextView classAutocompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (classAutocompleteTextView == null) {
        break missingId;
      }

      id = R.id.classTextInputLayout;
      TextInputLayout classTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (classTextInputLayout == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.mapFrame;
      FrameLayout mapFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapFrame == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      return new FragmentRaceMapBinding((FrameLayout) rootView, classAutocompleteTextView,
          classTextInputLayout, loadingFrameLayout, mapFrame, uploadProgressBar);
    }
    // Reached only through a break. For example, if mapFrame is absent, the message ends with the
    // resource name of R.id.mapFrame, in the form package:id/mapFrame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
