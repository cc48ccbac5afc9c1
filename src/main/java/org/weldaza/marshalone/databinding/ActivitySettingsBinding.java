/*
 * Binds the settings screen: four buttons, a label, two spinners and a password field, all under a
 * LinearLayout root. The inflate overloads build activity_settings and call bind. bind resolves
 * the eight views in declaration order and constructs the binding only when every one is found. A
 * missing view raises an exception naming its resource ID, so a layout that drops or renames one
 * of these views fails as soon as bind runs.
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

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCompetitor;

  @NonNull
  public final Button btnQuit;

  @NonNull
  public final Button btnRfidTest;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final TextView lblIMEI;

  @NonNull
  public final Spinner lstMarshals;

  @NonNull
  public final Spinner lstRaces;

  @NonNull
  public final EditText passwordEditText;

  /**
   * Takes the root plus eight views in the same order as the field declarations, and bind passes
   * them in that order. Adding a view therefore means updating both the parameter list and the
   * call.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull Button btnCompetitor,
      @NonNull Button btnQuit, @NonNull Button btnRfidTest, @NonNull Button btnSave,
      @NonNull TextView lblIMEI, @NonNull Spinner lstMarshals, @NonNull Spinner lstRaces,
      @NonNull EditText passwordEditText) {
    this.rootView = rootView;
    this.btnCompetitor = btnCompetitor;
    this.btnQuit = btnQuit;
    this.btnRfidTest = btnRfidTest;
    this.btnSave = btnSave;
    this.lblIMEI = lblIMEI;
    this.lstMarshals = lstMarshals;
    this.lstRaces = lstRaces;
    this.passwordEditText = passwordEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // parent is annotated nullable, but this call dereferences it, so attaching requires a real
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup follows the same pattern: store the ID, find the view, break out if it is null.
    missingId: {
      id = R.id.btnCompetitor;
      Button btnCompetitor = ViewBindings.findChildViewById(rootView, id);
      if (btnCompetitor == null) {
        break missingId;
      }

      id = R.id.btnQuit;
      Button btnQuit = ViewBindings.findChildViewById(rootView, id);
      if (btnQuit == null) {
        break missingId;
      }

      id = R.id.btnRfidTest;
      Button btnRfidTest = ViewBindings.findChildViewById(rootView, id);
      if (btnRfidTest == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.lblIMEI;
      TextView lblIMEI = ViewBindings.findChildViewById(rootView, id);
      if (lblIMEI == null) {
        break missingId;
      }

      id = R.id.lstMarshals;
      Spinner lstMarshals = ViewBindings.findChildViewById(rootView, id);
      if (lstMarshals == null) {
        break missingId;
      }

      id = R.id.lstRaces;
      Spinner lstRaces = ViewBindings.findChildViewById(rootView, id);
      if (lstRaces == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; if the layout's top element changes type, this cast
      // throws before the binding is built.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnCompetitor, btnQuit,
          btnRfidTest, btnSave, lblIMEI, lstMarshals, lstRaces, passwordEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With eight checks, the message reports only the first failure in order, for example btnQuit
    // if both btnQuit and lblIMEI are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
