/*
 * Binds a fragment_race_info view tree whose LinearLayout root must contain a TextView with id
 * lblCurTime and a ListView with id lstClassInfo, exposing both as final fields that are built
 * only after both lookups succeed.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class FragmentRaceInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblCurTime;

  @NonNull
  public final ListView lstClassInfo;

  private FragmentRaceInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView lblCurTime,
      @NonNull ListView lstClassInfo) {
    this.rootView = rootView;
    this.lblCurTime = lblCurTime;
    this.lstClassInfo = lstClassInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root itself; parent, if any, only lends
    // layout parameters until addView attaches it.
    View root = inflater.inflate(R.layout.fragment_race_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaceInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // lblCurTime is checked first, so if both views are missing the exception names lblCurTime.
    missingId: {
      id = R.id.lblCurTime;
      TextView lblCurTime = ViewBindings.findChildViewById(rootView, id);
      if (lblCurTime == null) {
        break missingId;
      }

      id = R.id.lstClassInfo;
      ListView lstClassInfo = ViewBindings.findChildViewById(rootView, id);
      if (lstClassInfo == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new FragmentRaceInfoBinding((LinearLayout) rootView, lblCurTime, lstClassInfo);
    }
    // id still holds the failed lookup, and it is turned here into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
