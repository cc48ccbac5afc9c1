/*
 * Binds activity_crew, exposing a text view, a crew RecyclerView, a floating action button, a
 * FrameLayout, a toolbar and a progress bar under a LinearLayout root. The inflate overloads build
 * the tree and pass it to bind, which also accepts a view inflated elsewhere. bind looks up the
 * six views one after another and returns a binding only when every lookup succeeded, so fields of
 * an instance are never null; any miss ends in an exception carrying that view's resource name.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.weldaza.marshalone.R;

public final class ActivityCrewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView classParametersTextView;

  @NonNull
  public final RecyclerView crewRecyclerView;

  @NonNull
  public final FloatingActionButton fabAddNew;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Private, so instances can only come from bind after all six null checks have passed.
   */
  private ActivityCrewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView classParametersTextView, @NonNull RecyclerView crewRecyclerView,
      @NonNull FloatingActionButton fabAddNew, @NonNull FrameLayout loadingFrameLayout,
      @NonNull Toolbar toolbar, @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.classParametersTextView = classParametersTextView;
    this.crewRecyclerView = crewRecyclerView;
    this.fabAddNew = fabAddNew;
    this.loadingFrameLayout = loadingFrameLayout;
    this.toolbar = toolbar;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root without a cast at the call site.
    return rootView;
  }

  @NonNull
  public static ActivityCrewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the root detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding manually below keeps the parent's layout parameters
    // while making attaching explicit; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_crew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The sequence follows field declaration order; a null at any step jumps past the constructor
    // call with id still set to the ID just searched.
    missingId: {
      id = R.id.classParametersTextView;
      TextView classParametersTextView = ViewBindings.findChildViewById(rootView, id);
      if (classParametersTextView == null) {
        break missingId;
      }

      id = R.id.crewRecyclerView;
      RecyclerView crewRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (crewRecyclerView == null) {
        break missingId;
      }

      id = R.id.fabAddNew;
      FloatingActionButton fabAddNew = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNew == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      // Resolved by the shared R.id.toolbar constant, searched only within this rootView.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Last lookup, so the progress bar is reported only when all five earlier views were found.
      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityCrewBinding((LinearLayout) rootView, classParametersTextView,
          crewRecyclerView, fabAddNew, loadingFrameLayout, toolbar, uploadProgressBar);
    }
    // id names the view that failed, giving a message such as "Missing required view with ID:
    // org.weldaza.marshalone:id/fabAddNew".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
