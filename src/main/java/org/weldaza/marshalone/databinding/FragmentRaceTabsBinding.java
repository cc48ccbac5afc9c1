/*
 * Binds the fragment_race_tabs layout, which has a LinearLayout root, to its ViewPager and
 * PagerTitleStrip so callers can reach them as fields. The inflate overloads delegate to bind,
 * which looks up both children by id and throws naming the first one it cannot find.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import org.weldaza.marshalone.R;

public final class FragmentRaceTabsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager container;

  @NonNull
  public final PagerTitleStrip pagerTitleStrip;

  private FragmentRaceTabsBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager container, @NonNull PagerTitleStrip pagerTitleStrip) {
    this.rootView = rootView;
    this.container = container;
    this.pagerTitleStrip = pagerTitleStrip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaceTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaceTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is left to addView. That call
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_race_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaceTabsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // container is checked before pagerTitleStrip, so when both are missing the message names
    // container.
    missingId: {
      id = R.id.container;
      ViewPager container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.pagerTitleStrip;
      PagerTitleStrip pagerTitleStrip = ViewBindings.findChildViewById(rootView, id);
      if (pagerTitleStrip == null) {
        break missingId;
      }

      // Both lookups succeeded to reach here. The cast needs the layout's root to be a
      // LinearLayout.
      return new FragmentRaceTabsBinding((LinearLayout) rootView, container, pagerTitleStrip);
    }
    // id still holds whichever lookup failed, and getResourceName turns it into a readable name
    // for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
