/*
 * Binds the item_choose_dialog layout, a ConstraintLayout holding a CheckBox and three TextViews,
 * into one object with typed public fields. inflate creates the view tree and always ends in bind.
 * bind resolves the four ids one by one and builds the object only when every view is present.
 * Otherwise it throws a NullPointerException that names the first missing id.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ItemChooseDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox chbChooseUser;

  @NonNull
  public final TextView tvUserCity;

  @NonNull
  public final TextView tvUserFullName;

  @NonNull
  public final TextView tvUserNumber;

  private ItemChooseDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox chbChooseUser, @NonNull TextView tvUserCity,
      @NonNull TextView tvUserFullName, @NonNull TextView tvUserNumber) {
    this.rootView = rootView;
    this.chbChooseUser = chbChooseUser;
    this.tvUserCity = tvUserCity;
    this.tvUserFullName = tvUserFullName;
    this.tvUserNumber = tvUserNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value; with true the inflater would
    // return parent instead. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_choose_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to that view's id.
    // For example, if tvUserFullName is absent, the checks for chbChooseUser and tvUserCity have
    // already passed, id equals R.id.tvUserFullName, and that name goes into the exception.
    // tvUserNumber is not looked up at all.
    missingId: {
      id = R.id.chbChooseUser;
      CheckBox chbChooseUser = ViewBindings.findChildViewById(rootView, id);
      if (chbChooseUser == null) {
        break missingId;
      }

      id = R.id.tvUserCity;
      TextView tvUserCity = ViewBindings.findChildViewById(rootView, id);
      if (tvUserCity == null) {
        break missingId;
      }

      id = R.id.tvUserFullName;
      TextView tvUserFullName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserFullName == null) {
        break missingId;
      }

      id = R.id.tvUserNumber;
      TextView tvUserNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvUserNumber == null) {
        break missingId;
      }

      // The order of the arguments must match the private constructor's parameters. chbChooseUser,
      // tvUserCity, tvUserFullName and tvUserNumber are stored in that order.
      return new ItemChooseDialogBinding((ConstraintLayout) rootView, chbChooseUser, tvUserCity,
          tvUserFullName, tvUserNumber);
    }
    // This code is reachable only through a break, so id always holds an id whose view was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
