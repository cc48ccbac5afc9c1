/*
 * Binds activity_competitor_laps under a CoordinatorLayout root, exposing six views: a text view,
 * a floating action button, a RecyclerView, a FrameLayout, a toolbar and a progress bar. Callers
 * inflate through one of the two overloads or pass an existing view to bind. bind resolves the six
 * views in their declaration order and constructs the binding only once every lookup has returned
 * a view; otherwise it throws with the resource name of the view that was not found.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.weldaza.marshalone.R;

public final class ActivityCompetitorLapsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView classParametersTextView;

  @NonNull
  public final FloatingActionButton fabAddNewMark;

  @NonNull
  public final RecyclerView lapsRecyclerView;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Private and only stores the references, taking the views in the same order bind finds them.
   */
  private ActivityCompetitorLapsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView classParametersTextView,
      @NonNull FloatingActionButton fabAddNewMark, @NonNull RecyclerView lapsRecyclerView,
      @NonNull FrameLayout loadingFrameLayout, @NonNull Toolbar toolbar,
      @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.classParametersTextView = classParametersTextView;
    this.fabAddNewMark = fabAddNewMark;
    this.lapsRecyclerView = lapsRecyclerView;
    this.loadingFrameLayout = loadingFrameLayout;
    this.toolbar = toolbar;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout root typed as such, so no cast is needed.
    return rootView;
  }

  @NonNull
  public static ActivityCompetitorLapsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is left detached and gets no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompetitorLapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches at inflate time; parent only provides layout parameters, and the explicit
    // addView below does any attaching, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_competitor_laps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompetitorLapsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every step sets id before its lookup, so breaking out on a null leaves id holding exactly
    // the view that was not found and skips the later lookups.
    missingId: {
      id = R.id.classParametersTextView;
      TextView classParametersTextView = ViewBindings.findChildViewById(rootView, id);
      if (classParametersTextView == null) {
        break missingId;
      }

      id = R.id.fabAddNewMark;
      FloatingActionButton fabAddNewMark = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNewMark == null) {
        break missingId;
      }

      id = R.id.lapsRecyclerView;
      RecyclerView lapsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (lapsRecyclerView == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      // R.id.toolbar is the same ID constant used in other layouts, but the lookup only searches
      // below this rootView, so a toolbar from another screen cannot satisfy it.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CoordinatorLayout.
      return new ActivityCompetitorLapsBinding((CoordinatorLayout) rootView,
          classParametersTextView, fabAddNewMark, lapsRecyclerView, loadingFrameLayout, toolbar,
          uploadProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
