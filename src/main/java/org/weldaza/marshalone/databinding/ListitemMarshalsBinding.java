/*
 * Gives typed access to the name, number and phone text views of a marshals list row whose root is
 * a FrameLayout. inflate inflates the layout detached, adds it to the parent only on request, and
 * hands the root to bind. bind finds the three text views in a fixed order and throws naming the
 * first one missing, so a returned binding always holds three non-null views.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;

public final class ListitemMarshalsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView numberTextView;

  @NonNull
  public final TextView phoneTextView;

  private ListitemMarshalsBinding(@NonNull FrameLayout rootView, @NonNull TextView nameTextView,
      @NonNull TextView numberTextView, @NonNull TextView phoneTextView) {
    this.rootView = rootView;
    this.nameTextView = nameTextView;
    this.numberTextView = numberTextView;
    this.phoneTextView = phoneTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemMarshalsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the row stays detached and gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemMarshalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only shapes layout params; adding the row is left to the
    // attachToParent check below.
    View root = inflater.inflate(R.layout.listitem_marshals, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemMarshalsBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    missingId: {
      // These ids are integer literals rather than R.id fields, so they must stay equal to the ids
      // in the inflated layout; any mismatch makes the lookup return null and bind throw.
      id = 2131362644;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = 2131362670;
      TextView numberTextView = ViewBindings.findChildViewById(rootView, id);
      if (numberTextView == null) {
        break missingId;
      }

      id = 2131362716;
      TextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextView == null) {
        break missingId;
      }

      // Reached only with all three text views found; the root must be a FrameLayout or the cast
      // throws ClassCastException.
      return new ListitemMarshalsBinding((FrameLayout) rootView, nameTextView, numberTextView,
          phoneTextView);
    }
    // getResourceName resolves the literal id to its package:type/entry name for the message, and
    // throws Resources.NotFoundException instead if no resource has that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
