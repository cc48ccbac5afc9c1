/*
 * Binds the activity_marks layout into typed fields for a screen with a floating add button,
 * refresh, start-count and number-select areas, a keyboard frame, a tabs frame and a set of text
 * labels. Unlike the other bindings, five fields are nullable: btnRefresh, lblNumber5, lblNumber6,
 * marksFrame and marksListFrame are looked up but never checked, so a layout without them still
 * binds and leaves those fields null. bind requires the remaining views in a fixed order and
 * throws NullPointerException naming the first one missing; inflate only creates the tree and
 * calls bind.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.weldaza.marshalone.R;

public final class ActivityMarksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nullable: bind stores whatever the lookup returns, so callers must null-check this field
   * before use.
   */
  @Nullable
  public final TextView btnRefresh;

  @NonNull
  public final FloatingActionButton fabAddNew;

  @NonNull
  public final LinearLayout frmNumberSelect;

  @NonNull
  public final LinearLayout frmRefresh;

  @NonNull
  public final LinearLayout frmStartCount;

  @NonNull
  public final FrameLayout keyboardFrame;

  @NonNull
  public final TextView lblCurNumber;

  @NonNull
  public final TextView lblCurTime;

  @NonNull
  public final TextView lblMessage;

  @NonNull
  public final TextView lblNumber1;

  @NonNull
  public final TextView lblNumber2;

  @NonNull
  public final TextView lblNumber3;

  @NonNull
  public final TextView lblNumber4;

  /**
   * lblNumber5 and lblNumber6 may be null even when lblNumber1 to lblNumber4 are present, since
   * bind requires only the first four.
   */
  @Nullable
  public final TextView lblNumber5;

  @Nullable
  public final TextView lblNumber6;

  @NonNull
  public final TextView lblRaceInfo;

  @NonNull
  public final TextView lblRefresh;

  @NonNull
  public final TextView lblStartCount;

  /**
   * Both marksFrame and marksListFrame may be null; marksTabs, by contrast, is required.
   */
  @Nullable
  public final FrameLayout marksFrame;

  @Nullable
  public final FrameLayout marksListFrame;

  @NonNull
  public final FrameLayout marksTabs;

  /**
   * Private; bind passes null for any optional view that was not found and non-null values for all
   * others.
   */
  private ActivityMarksBinding(@NonNull LinearLayout rootView, @Nullable TextView btnRefresh,
      @NonNull FloatingActionButton fabAddNew, @NonNull LinearLayout frmNumberSelect,
      @NonNull LinearLayout frmRefresh, @NonNull LinearLayout frmStartCount,
      @NonNull FrameLayout keyboardFrame, @NonNull TextView lblCurNumber,
      @NonNull TextView lblCurTime, @NonNull TextView lblMessage, @NonNull TextView lblNumber1,
      @NonNull TextView lblNumber2, @NonNull TextView lblNumber3, @NonNull TextView lblNumber4,
      @Nullable TextView lblNumber5, @Nullable TextView lblNumber6, @NonNull TextView lblRaceInfo,
      @NonNull TextView lblRefresh, @NonNull TextView lblStartCount, @Nullable FrameLayout marksFrame,
      @Nullable FrameLayout marksListFrame, @NonNull FrameLayout marksTabs) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.fabAddNew = fabAddNew;
    this.frmNumberSelect = frmNumberSelect;
    this.frmRefresh = frmRefresh;
    this.frmStartCount = frmStartCount;
    this.keyboardFrame = keyboardFrame;
    this.lblCurNumber = lblCurNumber;
    this.lblCurTime = lblCurTime;
    this.lblMessage = lblMessage;
    this.lblNumber1 = lblNumber1;
    this.lblNumber2 = lblNumber2;
    this.lblNumber3 = lblNumber3;
    this.lblNumber4 = lblNumber4;
    this.lblNumber5 = lblNumber5;
    this.lblNumber6 = lblNumber6;
    this.lblRaceInfo = lblRaceInfo;
    this.lblRefresh = lblRefresh;
    this.lblStartCount = lblStartCount;
    this.marksFrame = marksFrame;
    this.marksListFrame = marksListFrame;
    this.marksTabs = marksTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMarksBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root and parent only shapes its
    // layout params.
    View root = inflater.inflate(R.layout.activity_marks, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMarksBinding bind(@NonNull View rootView) {
    // Required child views must be present; optional ones may be null in some layout variants.
    int id;
    // id is reassigned before every lookup, optional ones included, but a break only follows a
    // required lookup, so after a break id still names the required view that failed.
    missingId: {
      id = R.id.btnRefresh;
      // No null check: a missing btnRefresh is allowed and stays null.
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fabAddNew;
      FloatingActionButton fabAddNew = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNew == null) {
        break missingId;
      }

      id = R.id.frmNumberSelect;
      LinearLayout frmNumberSelect = ViewBindings.findChildViewById(rootView, id);
      if (frmNumberSelect == null) {
        break missingId;
      }

      id = R.id.frmRefresh;
      LinearLayout frmRefresh = ViewBindings.findChildViewById(rootView, id);
      if (frmRefresh == null) {
        break missingId;
      }

      id = R.id.frmStartCount;
      LinearLayout frmStartCount = ViewBindings.findChildViewById(rootView, id);
      if (frmStartCount == null) {
        break missingId;
      }

      id = R.id.keyboardFrame;
      FrameLayout keyboardFrame = ViewBindings.findChildViewById(rootView, id);
      if (keyboardFrame == null) {
        break missingId;
      }

      id = R.id.lblCurNumber;
      TextView lblCurNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblCurNumber == null) {
        break missingId;
      }

      id = R.id.lblCurTime;
      TextView lblCurTime = ViewBindings.findChildViewById(rootView, id);
      if (lblCurTime == null) {
        break missingId;
      }

      id = R.id.lblMessage;
      TextView lblMessage = ViewBindings.findChildViewById(rootView, id);
      if (lblMessage == null) {
        break missingId;
      }

      id = R.id.lblNumber1;
      TextView lblNumber1 = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber1 == null) {
        break missingId;
      }

      id = R.id.lblNumber2;
      TextView lblNumber2 = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber2 == null) {
        break missingId;
      }

      id = R.id.lblNumber3;
      TextView lblNumber3 = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber3 == null) {
        break missingId;
      }

      id = R.id.lblNumber4;
      TextView lblNumber4 = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber4 == null) {
        break missingId;
      }

      // lblNumber5 and lblNumber6 are looked up without checks; if absent, they reach the
      // constructor as null.
      id = R.id.lblNumber5;
      TextView lblNumber5 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lblNumber6;
      TextView lblNumber6 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lblRaceInfo;
      TextView lblRaceInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblRaceInfo == null) {
        break missingId;
      }

      id = R.id.lblRefresh;
      TextView lblRefresh = ViewBindings.findChildViewById(rootView, id);
      if (lblRefresh == null) {
        break missingId;
      }

      id = R.id.lblStartCount;
      TextView lblStartCount = ViewBindings.findChildViewById(rootView, id);
      if (lblStartCount == null) {
        break missingId;
      }

      // Optional frames, as above: these lookups may return null and bind goes on to marksTabs.
      id = R.id.marksFrame;
      FrameLayout marksFrame = ViewBindings.findChildViewById(rootView, id);

      id = R.id.marksListFrame;
      FrameLayout marksListFrame = ViewBindings.findChildViewById(rootView, id);

      // marksTabs is the last required lookup; when it is the only missing view, every earlier
      // required view was found and the message names marksTabs.
      id = R.id.marksTabs;
      FrameLayout marksTabs = ViewBindings.findChildViewById(rootView, id);
      if (marksTabs == null) {
        break missingId;
      }

      // Reached only when every required view was found; the root is cast to LinearLayout, so any
      // other root type fails here with ClassCastException.
      return new ActivityMarksBinding((LinearLayout) rootView, btnRefresh, fabAddNew,
          frmNumberSelect, frmRefresh, frmStartCount, keyboardFrame, lblCurNumber, lblCurTime,
          lblMessage, lblNumber1, lblNumber2, lblNumber3, lblNumber4, lblNumber5, lblNumber6,
          lblRaceInfo, lblRefresh, lblStartCount, marksFrame, marksListFrame, marksTabs);
    }
    // id names the first required view that was absent. For example, it gives
    // "org.weldaza.marshalone:id/keyboardFrame" if the keyboard frame is the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout with all required views but no lblNumber5 or lblNumber6 binds
    // normally, while one lacking lblRaceInfo ends here with a message naming lblRaceInfo.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
