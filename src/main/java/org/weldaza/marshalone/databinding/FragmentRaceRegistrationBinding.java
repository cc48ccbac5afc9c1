/*
 * Binds the views of the fragment_race_registration layout to fifteen typed, final fields, so
 * callers reach each child without repeated lookups. Both inflate overloads lead to bind, which
 * looks up every required child by id in a fixed order. It then either builds the instance through
 * the private constructor or throws an exception naming the first id it could not find. The layout
 * root must be a FrameLayout, and getRoot hands back that same root.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.weldaza.marshalone.R;

/**
 * Instances come only from bind, because the constructor is private, so every public field holds a
 * view that was found under the root.
 */
public final class FragmentRaceRegistrationBinding implements ViewBinding {
  /**
   * Kept private and typed as FrameLayout, so getRoot can return the narrower type instead of a
   * plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView currentClassName;

  @NonNull
  public final FloatingActionButton fabAddNewCompetitor;

  @NonNull
  public final FloatingActionButton fabDeleteCompetitor;

  @NonNull
  public final FloatingActionButton fabFilterOff;

  @NonNull
  public final FloatingActionButton fabRefresh;

  @NonNull
  public final FloatingActionButton fabSearch;

  @NonNull
  public final TextView filterName;

  /**
   * Shares its type with the root but is filled from its own id lookup in bind, so it is not the
   * rootView field.
   */
  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final ImageButton qrScannerImageButton;

  @NonNull
  public final RecyclerView registrationRecyclerView;

  @NonNull
  public final MaterialCardView searchCardView;

  @NonNull
  public final TextInputEditText searchEditText;

  @NonNull
  public final TextInputLayout searchTextInputLayout;

  @NonNull
  public final TextView sortName;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Stores each view as given, with no checks of its own; bind has already confirmed that every
   * argument is non-null before calling here.
   */
  private FragmentRaceRegistrationBinding(@NonNull FrameLayout rootView,
      @NonNull TextView currentClassName, @NonNull FloatingActionButton fabAddNewCompetitor,
      @NonNull FloatingActionButton fabDeleteCompetitor,
      @NonNull FloatingActionButton fabFilterOff, @NonNull FloatingActionButton fabRefresh,
      @NonNull FloatingActionButton fabSearch, @NonNull TextView filterName,
      @NonNull FrameLayout loadingFrameLayout, @NonNull ImageButton qrScannerImageButton,
      @NonNull RecyclerView registrationRecyclerView, @NonNull MaterialCardView searchCardView,
      @NonNull TextInputEditText searchEditText, @NonNull TextInputLayout searchTextInputLayout,
      @NonNull TextView sortName, @NonNull ProgressBar uploadProgressBar) {
    this.rootView = rootView;
    this.currentClassName = currentClassName;
    this.fabAddNewCompetitor = fabAddNewCompetitor;
    this.fabDeleteCompetitor = fabDeleteCompetitor;
    this.fabFilterOff = fabFilterOff;
    this.fabRefresh = fabRefresh;
    this.fabSearch = fabSearch;
    this.filterName = filterName;
    this.loadingFrameLayout = loadingFrameLayout;
    this.qrScannerImageButton = qrScannerImageButton;
    this.registrationRecyclerView = registrationRecyclerView;
    this.searchCardView = searchCardView;
    this.searchEditText = searchEditText;
    this.searchTextInputLayout = searchTextInputLayout;
    this.sortName = sortName;
    this.uploadProgressBar = uploadProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaceRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attach, so the root is inflated without a parent's layout
    // params and is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaceRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params here.
    // Attaching is done by the addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_race_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing child still throws even though the root has
    // already been attached to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentRaceRegistrationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // Each step sets id before its lookup, so on a break id holds the id that failed. The checks
    // run in field order: if both fabRefresh and sortName were missing, the message would name
    // fabRefresh.
    missingId: {
      id = R.id.currentClassName;
      TextView currentClassName = ViewBindings.findChildViewById(rootView, id);
      if (currentClassName == null) {
        break missingId;
      }

      id = R.id.fabAddNewCompetitor;
      FloatingActionButton fabAddNewCompetitor = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNewCompetitor == null) {
        break missingId;
      }

      id = R.id.fabDeleteCompetitor;
      FloatingActionButton fabDeleteCompetitor = ViewBindings.findChildViewById(rootView, id);
      if (fabDeleteCompetitor == null) {
        break missingId;
      }

      id = R.id.fabFilterOff;
      FloatingActionButton fabFilterOff = ViewBindings.findChildViewById(rootView, id);
      if (fabFilterOff == null) {
        break missingId;
      }

      id = R.id.fabRefresh;
      FloatingActionButton fabRefresh = ViewBindings.findChildViewById(rootView, id);
      if (fabRefresh == null) {
        break missingId;
      }

      id = R.id.fabSearch;
      FloatingActionButton fabSearch = ViewBindings.findChildViewById(rootView, id);
      if (fabSearch == null) {
        break missingId;
      }

      id = R.id.filterName;
      TextView filterName = ViewBindings.findChildViewById(rootView, id);
      if (filterName == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.qrScannerImageButton;
      ImageButton qrScannerImageButton = ViewBindings.findChildViewById(rootView, id);
      if (qrScannerImageButton == null) {
        break missingId;
      }

      id = R.id.registrationRecyclerView;
      RecyclerView registrationRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (registrationRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchCardView;
      MaterialCardView searchCardView = ViewBindings.findChildViewById(rootView, id);
      if (searchCardView == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      TextInputEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchTextInputLayout;
      TextInputLayout searchTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchTextInputLayout == null) {
        break missingId;
      }

      id = R.id.sortName;
      TextView sortName = ViewBindings.findChildViewById(rootView, id);
      if (sortName == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast throws ClassCastException if the
      // layout's root is not a FrameLayout.
      return new FragmentRaceRegistrationBinding((FrameLayout) rootView, currentClassName,
          fabAddNewCompetitor, fabDeleteCompetitor, fabFilterOff, fabRefresh, fabSearch, filterName,
          loadingFrameLayout, qrScannerImageButton, registrationRecyclerView, searchCardView,
          searchEditText, searchTextInputLayout, sortName, uploadProgressBar);
    }
    // The label missingId and this String share a name without clashing, because Java keeps labels
    // apart from variables. getResourceName turns the int id into its package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
