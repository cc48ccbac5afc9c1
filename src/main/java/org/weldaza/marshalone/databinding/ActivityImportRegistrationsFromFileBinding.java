/*
 * Binds the activity_import_registrations_from_file layout, whose LinearLayout root holds a
 * toolbar, a RecyclerView, a loading FrameLayout, an upload ProgressBar and a delete floating
 * action button. Callers use inflate, or bind on an existing view. bind looks up the five children
 * in a fixed order and builds the binding only when all are found; otherwise it throws
 * NullPointerException with the resource name of the first one absent.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.weldaza.marshalone.R;

public final class ActivityImportRegistrationsFromFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton fabDeleteImportedData;

  @NonNull
  public final RecyclerView importRecyclerView;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Private; its only caller is bind, which passes references already checked for null.
   */
  private ActivityImportRegistrationsFromFileBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton fabDeleteImportedData,
      @NonNull RecyclerView importRecyclerView, @NonNull FrameLayout loadingFrameLayout,
      @NonNull Toolbar toolbar, @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.fabDeleteImportedData = fabDeleteImportedData;
    this.importRecyclerView = importRecyclerView;
    this.loadingFrameLayout = loadingFrameLayout;
    this.toolbar = toolbar;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportRegistrationsFromFileBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImportRegistrationsFromFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root itself; parent is used only
    // for layout params.
    View root = inflater.inflate(R.layout.activity_import_registrations_from_file, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImportRegistrationsFromFileBinding bind(@NonNull View rootView) {
    // Each required child view must be present; the first missing one is reported by its ID.
    int id;
    // Each failed check breaks out with id left on the failing lookup, so the error below always
    // names that view rather than a later one.
    missingId: {
      id = R.id.fabDeleteImportedData;
      FloatingActionButton fabDeleteImportedData = ViewBindings.findChildViewById(rootView, id);
      if (fabDeleteImportedData == null) {
        break missingId;
      }

      id = R.id.importRecyclerView;
      RecyclerView importRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (importRecyclerView == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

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

      // The root is cast to LinearLayout; a view of another type passed to bind raises
      // ClassCastException here, after all child lookups have passed.
      return new ActivityImportRegistrationsFromFileBinding((LinearLayout) rootView,
          fabDeleteImportedData, importRecyclerView, loadingFrameLayout, toolbar,
          uploadProgressBar);
    }
    // For example, if only the toolbar is absent, the search stops at the toolbar lookup and the
    // message names the toolbar ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
