/*
 * Binds the map screen layout, rooted at a ConstraintLayout, to seventeen typed fields. These are
 * seven floating action buttons, four playback image views, an osmdroid MapView, a card, a SeekBar
 * and three TextViews. inflate builds the layout and delegates to bind. bind finds each view by id
 * in declaration order and constructs the binding only when all are present; otherwise it throws
 * naming the first missing id. After that, the fields give direct, lookup-free access to the
 * views.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.osmdroid.views.MapView;
import org.weldaza.marshalone.R;

/**
 * Instances come only from bind, so every field refers to a view inside the same root hierarchy.
 */
public final class FragmentMapBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout because bind casts the layout root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnCurrentPosition;

  @NonNull
  public final FloatingActionButton btnFindUserByNumber;

  @NonNull
  public final FloatingActionButton btnMapTypes;

  @NonNull
  public final FloatingActionButton btnMarkers;

  @NonNull
  public final FloatingActionButton btnMarkersEdit;

  @NonNull
  public final FloatingActionButton btnShowHistory;

  @NonNull
  public final FloatingActionButton btnTracks;

  @NonNull
  public final ImageView ivFastForward;

  @NonNull
  public final ImageView ivFastRewind;

  @NonNull
  public final ImageView ivPause;

  @NonNull
  public final ImageView ivPlay;

  /**
   * An osmdroid MapView. It is found by id like the other views, so the layout must declare this
   * id with that class or a subclass, or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final MaterialCardView mcvMarshalMarkersMode;

  /**
   * Stored as a plain SeekBar reference; the binding sets no range or listener on it.
   */
  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView tvMarshalMode;

  @NonNull
  public final TextView tvPlaybackSpeed;

  /**
   * Private, so the non-null guarantee on every field rests on the checks in bind.
   */
  private FragmentMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnCurrentPosition,
      @NonNull FloatingActionButton btnFindUserByNumber, @NonNull FloatingActionButton btnMapTypes,
      @NonNull FloatingActionButton btnMarkers, @NonNull FloatingActionButton btnMarkersEdit,
      @NonNull FloatingActionButton btnShowHistory, @NonNull FloatingActionButton btnTracks,
      @NonNull ImageView ivFastForward, @NonNull ImageView ivFastRewind, @NonNull ImageView ivPause,
      @NonNull ImageView ivPlay, @NonNull MapView map,
      @NonNull MaterialCardView mcvMarshalMarkersMode, @NonNull SeekBar seekBar,
      @NonNull TextView status, @NonNull TextView tvMarshalMode, @NonNull TextView tvPlaybackSpeed) {
    this.rootView = rootView;
    this.btnCurrentPosition = btnCurrentPosition;
    this.btnFindUserByNumber = btnFindUserByNumber;
    this.btnMapTypes = btnMapTypes;
    this.btnMarkers = btnMarkers;
    this.btnMarkersEdit = btnMarkersEdit;
    this.btnShowHistory = btnShowHistory;
    this.btnTracks = btnTracks;
    this.ivFastForward = ivFastForward;
    this.ivFastRewind = ivFastRewind;
    this.ivPause = ivPause;
    this.ivPlay = ivPlay;
    this.map = map;
    this.mcvMarshalMarkersMode = mcvMarshalMarkersMode;
    this.seekBar = seekBar;
    this.status = status;
    this.tvMarshalMode = tvMarshalMode;
    this.tvPlaybackSpeed = tvPlaybackSpeed;
  }

  /**
   * Returns the ConstraintLayout held since construction; repeated calls return the same instance.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the result is detached and has no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false so that inflate returns the layout root, which bind needs,
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    // With attachToParent true, parent must be non-null or addView throws. The view is attached
    // before binding, so a missing-view exception leaves it in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout containing all seventeen ids below it, whether it came
   * from inflate or from elsewhere.
   */
  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; id then names the view that was not found.
    int id;
    // Views are checked in the same order as the fields. If, say, both ivPause and status are
    // absent, the error names ivPause, because its check comes first.
    missingId: {
      id = R.id.btnCurrentPosition;
      FloatingActionButton btnCurrentPosition = ViewBindings.findChildViewById(rootView, id);
      if (btnCurrentPosition == null) {
        break missingId;
      }

      id = R.id.btnFindUserByNumber;
      FloatingActionButton btnFindUserByNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnFindUserByNumber == null) {
        break missingId;
      }

      id = R.id.btnMapTypes;
      FloatingActionButton btnMapTypes = ViewBindings.findChildViewById(rootView, id);
      if (btnMapTypes == null) {
        break missingId;
      }

      id = R.id.btnMarkers;
      FloatingActionButton btnMarkers = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkers == null) {
        break missingId;
      }

      id = R.id.btnMarkersEdit;
      FloatingActionButton btnMarkersEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkersEdit == null) {
        break missingId;
      }

      id = R.id.btnShowHistory;
      FloatingActionButton btnShowHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnShowHistory == null) {
        break missingId;
      }

      id = R.id.btnTracks;
      FloatingActionButton btnTracks = ViewBindings.findChildViewById(rootView, id);
      if (btnTracks == null) {
        break missingId;
      }

      id = R.id.ivFastForward;
      ImageView ivFastForward = ViewBindings.findChildViewById(rootView, id);
      if (ivFastForward == null) {
        break missingId;
      }

      id = R.id.ivFastRewind;
      ImageView ivFastRewind = ViewBindings.findChildViewById(rootView, id);
      if (ivFastRewind == null) {
        break missingId;
      }

      id = R.id.ivPause;
      ImageView ivPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPause == null) {
        break missingId;
      }

      id = R.id.ivPlay;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.map;
      // If the view with this id is not a MapView, the assignment fails with a ClassCastException
      // instead of taking the null branch.
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mcvMarshalMarkersMode;
      MaterialCardView mcvMarshalMarkersMode = ViewBindings.findChildViewById(rootView, id);
      if (mcvMarshalMarkersMode == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tvMarshalMode;
      TextView tvMarshalMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMarshalMode == null) {
        break missingId;
      }

      id = R.id.tvPlaybackSpeed;
      TextView tvPlaybackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaybackSpeed == null) {
        break missingId;
      }

      // Runs only after all seventeen lookups have returned non-null. If the root is not a
      // ConstraintLayout, the cast throws.
      return new FragmentMapBinding((ConstraintLayout) rootView, btnCurrentPosition,
          btnFindUserByNumber, btnMapTypes, btnMarkers, btnMarkersEdit, btnShowHistory, btnTracks,
          ivFastForward, ivFastRewind, ivPause, ivPlay, map, mcvMarshalMarkersMode, seekBar, status,
          tvMarshalMode, tvPlaybackSpeed);
    }
    // id holds the value assigned just before the failing lookup, so the message names exactly
    // that view in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
