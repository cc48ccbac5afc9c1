/*
 * Binds the activity_checkpoints layout, exposing two Material buttons, a RecyclerView and a
 * TextView as typed fields under a ConstraintLayout root. Inflating builds the view tree and hands
 * it to bind, which resolves each child by ID and constructs the binding only when all four are
 * found, so no field of an instance is ever null.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.weldaza.marshalone.R;

public final class ActivityCheckpointsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelMaterialButton;

  @NonNull
  public final RecyclerView checkpointsRecyclerView;

  @NonNull
  public final MaterialButton okMaterialButton;

  @NonNull
  public final TextView raceClassDataTextView;

  /**
   * Only bind calls this, after its null checks, so the arguments arrive already verified.
   */
  private ActivityCheckpointsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelMaterialButton,
      @NonNull RecyclerView checkpointsRecyclerView, @NonNull MaterialButton okMaterialButton,
      @NonNull TextView raceClassDataTextView) {
    this.rootView = rootView;
    this.cancelMaterialButton = cancelMaterialButton;
    this.checkpointsRecyclerView = checkpointsRecyclerView;
    this.okMaterialButton = okMaterialButton;
    this.raceClassDataTextView = raceClassDataTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows the ViewBinding return type to ConstraintLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityCheckpointsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout parameters and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckpointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; parent is used only to build layout parameters, and any
    // attach is done explicitly by the check below.
    View root = inflater.inflate(R.layout.activity_checkpoints, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckpointsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run cancel button, recycler, OK button, text view; each assigns id before searching,
    // so a null result breaks out with id naming that view and the remaining lookups are skipped.
    missingId: {
      id = R.id.cancelMaterialButton;
      MaterialButton cancelMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelMaterialButton == null) {
        break missingId;
      }

      id = R.id.checkpointsRecyclerView;
      RecyclerView checkpointsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (checkpointsRecyclerView == null) {
        break missingId;
      }

      id = R.id.okMaterialButton;
      MaterialButton okMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (okMaterialButton == null) {
        break missingId;
      }

      id = R.id.raceClassDataTextView;
      TextView raceClassDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (raceClassDataTextView == null) {
        break missingId;
      }

      // Fails with ClassCastException if the view passed in is not a ConstraintLayout.
      return new ActivityCheckpointsBinding((ConstraintLayout) rootView, cancelMaterialButton,
          checkpointsRecyclerView, okMaterialButton, raceClassDataTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
