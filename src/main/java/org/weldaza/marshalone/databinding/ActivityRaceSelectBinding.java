/*
 * Exposes the race selection screen's date label and field, two spinners and OK button as final
 * fields on one object. Inflation goes through activity_race_select and then bind, which checks
 * the five views in the order the fields are declared and throws on the first missing one. Nothing
 * here fills the spinners or reacts to the button; the binding only holds the views.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ActivityRaceSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOK;

  @NonNull
  public final TextView lblRaceDate;

  @NonNull
  public final Spinner lstClasses;

  @NonNull
  public final Spinner lstRaces;

  @NonNull
  public final EditText txtRaceDate;

  /**
   * Private, so the only way to get a binding is through bind, which has already verified that
   * every argument is non-null.
   */
  private ActivityRaceSelectBinding(@NonNull LinearLayout rootView, @NonNull Button btnOK,
      @NonNull TextView lblRaceDate, @NonNull Spinner lstClasses, @NonNull Spinner lstRaces,
      @NonNull EditText txtRaceDate) {
    this.rootView = rootView;
    this.btnOK = btnOK;
    this.lblRaceDate = lblRaceDate;
    this.lstClasses = lstClasses;
    this.lstRaces = lstRaces;
    this.txtRaceDate = txtRaceDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRaceSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRaceSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_race_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRaceSelectBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed check skip straight to the throw with a single break,
    // instead of nesting five ifs.
    missingId: {
      id = R.id.btnOK;
      Button btnOK = ViewBindings.findChildViewById(rootView, id);
      if (btnOK == null) {
        break missingId;
      }

      id = R.id.lblRaceDate;
      TextView lblRaceDate = ViewBindings.findChildViewById(rootView, id);
      if (lblRaceDate == null) {
        break missingId;
      }

      id = R.id.lstClasses;
      Spinner lstClasses = ViewBindings.findChildViewById(rootView, id);
      if (lstClasses == null) {
        break missingId;
      }

      id = R.id.lstRaces;
      Spinner lstRaces = ViewBindings.findChildViewById(rootView, id);
      if (lstRaces == null) {
        break missingId;
      }

      id = R.id.txtRaceDate;
      EditText txtRaceDate = ViewBindings.findChildViewById(rootView, id);
      if (txtRaceDate == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views; the root cast requires the layout's top
      // element to be a LinearLayout.
      return new ActivityRaceSelectBinding((LinearLayout) rootView, btnOK, lblRaceDate, lstClasses,
          lstRaces, txtRaceDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name, for example one ending in id/txtRaceDate
    // when only the date field is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
