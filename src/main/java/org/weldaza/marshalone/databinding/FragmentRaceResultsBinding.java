/*
 * Binds the fragment_race_results layout, whose root is a RelativeLayout, to five typed fields:
 * two TextViews, a ListView, a TabLayout and a Button. The inflate overloads lead to bind, which
 * finds each child by id in a fixed order. It then either builds the instance or throws with the
 * resource name of the first id it could not find.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import org.weldaza.marshalone.R;

public final class FragmentRaceResultsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblJudgeHint;

  @NonNull
  public final TextView lblNoResultsHint;

  @NonNull
  public final ListView lstResults;

  /**
   * Named myTabs, but bind looks it up under R.id.my_tabs.
   */
  @NonNull
  public final TabLayout myTabs;

  @NonNull
  public final Button showAllMaterialButton;

  private FragmentRaceResultsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lblJudgeHint, @NonNull TextView lblNoResultsHint,
      @NonNull ListView lstResults, @NonNull TabLayout myTabs,
      @NonNull Button showAllMaterialButton) {
    this.rootView = rootView;
    this.lblJudgeHint = lblJudgeHint;
    this.lblNoResultsHint = lblNoResultsHint;
    this.lstResults = lstResults;
    this.myTabs = myTabs;
    this.showAllMaterialButton = showAllMaterialButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaceResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaceResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params. When attachToParent
    // is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_race_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaceResultsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // Stops at the first null lookup. If lblJudgeHint and lstResults were both absent, id would
    // still hold R.id.lblJudgeHint when the block exits.
    missingId: {
      id = R.id.lblJudgeHint;
      TextView lblJudgeHint = ViewBindings.findChildViewById(rootView, id);
      if (lblJudgeHint == null) {
        break missingId;
      }

      id = R.id.lblNoResultsHint;
      TextView lblNoResultsHint = ViewBindings.findChildViewById(rootView, id);
      if (lblNoResultsHint == null) {
        break missingId;
      }

      id = R.id.lstResults;
      ListView lstResults = ViewBindings.findChildViewById(rootView, id);
      if (lstResults == null) {
        break missingId;
      }

      id = R.id.my_tabs;
      TabLayout myTabs = ViewBindings.findChildViewById(rootView, id);
      if (myTabs == null) {
        break missingId;
      }

      id = R.id.showAllMaterialButton;
      Button showAllMaterialButton = ViewBindings.findChildViewById(rootView, id);
      if (showAllMaterialButton == null) {
        break missingId;
      }

      // All five lookups succeeded to get here. The cast requires the layout's root to be a
      // RelativeLayout.
      return new FragmentRaceResultsBinding((RelativeLayout) rootView, lblJudgeHint, lblNoResultsHint,
          lstResults, myTabs, showAllMaterialButton);
    }
    // Converts the failed int id into its full resource name, so the exception message names the
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
