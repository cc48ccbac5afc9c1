/*
 * Binds the keyboard layout, a LinearLayout root holding a Button, a GridView and an EditText,
 * into one object. inflate produces the view tree and passes it to bind. bind finds each child by
 * id and builds the object only when all three exist, so the public fields are never null. If the
 * root is not a LinearLayout, the cast in bind throws.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class KeyboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final GridView gridViewButtons;

  @NonNull
  public final EditText txtCurNumber;

  private KeyboardBinding(@NonNull LinearLayout rootView, @NonNull Button btnAdd,
      @NonNull GridView gridViewButtons, @NonNull EditText txtCurNumber) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.gridViewButtons = gridViewButtons;
    this.txtCurNumber = txtCurNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. Attaching happens separately below, so root stays
    // the inflated LinearLayout that bind casts.
    View root = inflater.inflate(R.layout.keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The views are checked in the order btnAdd, gridViewButtons, txtCurNumber, and the first
    // absent one ends the block with its id left in id. If gridViewButtons is missing,
    // txtCurNumber is never searched for.
    missingId: {
      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.gridViewButtons;
      GridView gridViewButtons = ViewBindings.findChildViewById(rootView, id);
      if (gridViewButtons == null) {
        break missingId;
      }

      id = R.id.txtCurNumber;
      EditText txtCurNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtCurNumber == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayout. Any other root type throws
      // ClassCastException here, even when all three children were found.
      return new KeyboardBinding((LinearLayout) rootView, btnAdd, gridViewButtons, txtCurNumber);
    }
    // Turns the failed id into its full resource name so the exception message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
